/*
 * Pairs a list of medusa events with device properties as the JSON body of one upload, keeping the
 * list it is given rather than a copy.
 */
package co.dornevex.vader.medusa;

import co.dornevex.vader.medusa.event.MedusaEvent;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MedusaRequest {
    @SerializedName("events")
    private final List<MedusaEvent> _eventList;

    @SerializedName("properties")
    private final MedusaProperty _properties;

    public MedusaRequest(List<MedusaEvent> eventList, MedusaProperty properties) {
        _eventList = eventList;
        _properties = properties;
    }

    public List<MedusaEvent> getEvents() {
        return _eventList;
    }

}
