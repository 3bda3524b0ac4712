/*
 * Turns a caller-given API interface into a working HTTP client via Retrofit 1.x over OkHttp,
 * built once per instance and returned by getApi. The constructor first makes an OkHttp client
 * with ten-second connect and read timeouts and a Stetho network interceptor. getRestApi then
 * wires in the endpoint, a default Gson converter and full logging, and creates the interface
 * proxy. An optional executor decides the thread on which callbacks run.
 */
package co.dornevex.vader;

import android.support.annotation.Nullable;

import com.facebook.stetho.okhttp.StethoInterceptor;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

import to.talk.logging.Logger;
import to.talk.logging.LoggerFactory;

public class RestClient<T> {
    public static final int CONNECT_TIMEOUT_VALUE_IN_SECONDS = 10;
    private static final String LOGTAG = RestClient.class.getSimpleName();
    private static final Logger _logger = LoggerFactory.getTrimmer(RestClient.class, "restClient");
    /**
     * Reads time out after ten seconds, as connecting does.
     */
    private static final int READ_TIMEOUT_VALUE_IN_SECONDS = 10;

    private final T _api;

    public RestClient(String endPoint, Class<T> apiClass, Executor callbackExecutor) {

        OkHttpClient okHttpClient = getOkHttpClient();
        _api = getRestApi(endPoint, apiClass, callbackExecutor, okHttpClient);
    }

    /**
     * Without a callback executor, Retrofit's default executors are used.
     */
    public RestClient(String endPoint, Class<T> apiClass) {

        OkHttpClient okHttpClient = getOkHttpClient();
        _api = getRestApi(endPoint, apiClass, null, okHttpClient);
    }

    /**
     * Both constructors call this before any subclass field initialisers have run, so an override
     * must not depend on subclass fields.
     */
    protected T getRestApi(String endPoint, Class<T> apiClass, @Nullable Executor callbackExecutor, OkHttpClient okHttpClient) {

        // LogLevel.FULL sends the headers and bodies of every request and response to the debug
        // logger.
        RestAdapter.Builder builder = new RestAdapter.Builder()
                .setEndpoint(endPoint).setClient(new OkClient(okHttpClient))
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        // no headers are added to requests
                    }
                }).setConverter(new GsonConverter(new GsonBuilder().create())).setLogLevel(RestAdapter.LogLevel.FULL)
                .setLog(new RestAdapter.Log() {
                    @Override
                    public void log(String msg) {
                        _logger.debug(msg);
                    }
                });
        // With an executor, HTTP calls run on a new cached thread pool and callbacks are posted to
        // the given executor; each RestClient built this way gets its own pool.
        if (callbackExecutor != null) {
            builder.setExecutors(Executors.newCachedThreadPool(), callbackExecutor);
        }
        RestAdapter restAdapter = builder.build();
        return restAdapter.create(apiClass);
    }

    /**
     * creates an OkHttpClient with a Stetho network interceptor
     */
    private OkHttpClient getOkHttpClient() {

        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.setConnectTimeout(CONNECT_TIMEOUT_VALUE_IN_SECONDS, TimeUnit.SECONDS);
        okHttpClient.setReadTimeout(READ_TIMEOUT_VALUE_IN_SECONDS, TimeUnit.SECONDS);
        okHttpClient.networkInterceptors().add(new StethoInterceptor());
        return okHttpClient;
    }

    public T getApi() {
        return _api;
    }

}
