/*
 * Base for network services: builds three Retrofit clients that share one Gson instance and a
 * main-thread callback executor. Their OkHttp clients add an Accept: application/json header to
 * every request. apiRetrofit targets the api/v4/ path and authRetrofit the server root; both use
 * AuthInterceptor as authenticator, so a 401 leads to a token renewal and a replay. secureRetrofit
 * targets the root without an authenticator. The root comes from serverUrl, so the system property
 * backend.url redirects all three. createClient and serverUrl are public and static so
 * AuthInterceptor can build its own token client.
 */
package com.pridevel.pridevel.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pridevel.pridevel.data.remote.AuthInterceptor;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class BaseApiService {

    private static final Gson gson;

    protected Retrofit apiRetrofit;
    protected Retrofit authRetrofit;
    protected Retrofit secureRetrofit;

    static {
        GsonBuilder builder = new GsonBuilder();

        builder.excludeFieldsWithoutExposeAnnotation();
        builder.setLenient();

        gson = builder.create();
    }

    public BaseApiService(Context context) {

        // Callbacks run on the main thread, as Retrofit does by default on a device; its platform
        // check does not see the Robolectric host as Android.
        Executor mainThread = new Handler(Looper.getMainLooper())::post;

        Retrofit.Builder apiBuilder = new Retrofit.Builder();
        apiBuilder.callbackExecutor(mainThread);
        // The v4 path is appended right after serverUrl's result, which is why that result must
        // end in a slash.
        apiBuilder.baseUrl(serverUrl("https://service.example/") + "api/v4/");
        apiBuilder.client(createAuthClient(context));
        apiBuilder.addConverterFactory(GsonConverterFactory.create(gson));
        apiRetrofit = apiBuilder.build();

        Retrofit.Builder authBuilder = new Retrofit.Builder();
        authBuilder.callbackExecutor(mainThread);
        authBuilder.baseUrl(serverUrl("https://service.example/"));
        authBuilder.client(createAuthClient(context));
        authBuilder.addConverterFactory(GsonConverterFactory.create(gson));
        authRetrofit = authBuilder.build();

        Retrofit.Builder secureBuilder = new Retrofit.Builder();
        secureBuilder.callbackExecutor(mainThread);
        secureBuilder.baseUrl(serverUrl("https://service.example/"));
        // No authenticator here, so a 401 on this client goes back to the caller as is instead of
        // being replayed.
        secureBuilder.client(createClient(context));
        secureBuilder.addConverterFactory(GsonConverterFactory.create(gson));
        secureRetrofit = secureBuilder.build();
    }

    /**
     * The server's base URL, ending in "/": the system property backend.url, else the given one.
     */
    public static String serverUrl(String givenUrl) {
        return System.getProperty("backend.url", givenUrl);
    }

    private static OkHttpClient.Builder createClientBuilder(Context context) {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // Connecting and reading each wait up to 100 seconds before failing with a timeout.
        builder.connectTimeout(100L, TimeUnit.SECONDS);
        builder.readTimeout(100L, TimeUnit.SECONDS);

        // Every request asks for JSON responses
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request.Builder builder = chain.request().newBuilder();
                builder.addHeader("Accept", "application/json");
                return chain.proceed(builder.build());
            }
        });
        return builder;
    }

    public static OkHttpClient createClient(Context context) {
        return createClientBuilder(context).build();
    }

    private static OkHttpClient createAuthClient(Context context) {
        AuthInterceptor interceptor = new AuthInterceptor(context);
        OkHttpClient.Builder builder = createClientBuilder(context);
        builder.authenticator(interceptor);
        return builder.build();
    }
}
