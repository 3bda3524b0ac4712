/*
 * Event with no payload named "search_count", whose constructor sets the enabled flag to true.
 */
package co.dornevex.vader.medusa.event;

public class SearchCountEvent extends MedusaEvent {
    private static final String EVENT_NAME = "search_count";

    public SearchCountEvent() {
        super(EVENT_NAME);
        _enabled = true;
    }
}
