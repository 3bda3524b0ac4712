/*
 * Posts batches of medusa events for one guid through Retrofit and reports the outcome as a
 * boolean instead of throwing.
 */
package co.dornevex.vader.medusa;

import co.dornevex.vader.RestClient;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

public class MedusaClient {
    private static final String ENDPOINT = "https://events.example/medusa/v1.0";
    private final MedusaApi _medusaApi;
    private final String _guid;

    public MedusaClient(String guid) {
        _guid = guid;
        // When the vader.medusa.endpoint system property is set, it replaces the built-in
        // endpoint.
        RestClient<MedusaApi> restClient = new RestClient<MedusaApi>(System.getProperty("vader.medusa.endpoint", ENDPOINT), MedusaApi.class);
        _medusaApi = restClient.getApi();
    }

    /**
     * Returns true only when the POST completes without a RetrofitError. Such errors give false;
     * other exceptions still propagate.
     */
    public boolean send(MedusaRequest request) {
        boolean sent = false;
        try {
            _medusaApi.userEvent(_guid, request);
            sent = true;
        } catch (RetrofitError re) {
        }

        return sent;
    }

    /**
     * The Response return type makes the call synchronous, so it blocks the calling thread until
     * the server answers.
     */
    interface MedusaApi {
        @POST("/userEvents/{guid}")
        Response userEvent(@Path("guid") String guid, @Body MedusaRequest request);
    }

}
