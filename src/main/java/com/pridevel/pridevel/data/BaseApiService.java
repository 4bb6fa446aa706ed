package com.pridevel.pridevel.data;

import android.content.Context;

import c.a0;
import c.c0;
import c.u;
import c.x;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pridevel.pridevel.data.remote.AuthInterceptor;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Each subclass instance builds three Retrofit clients. Only apiRetrofit and authRetrofit go
 * through AuthInterceptor.
 */
public abstract class BaseApiService {

    /**
     * Shared by all instances and built once when the class loads.
     */
    private static final Gson gson;

    protected Retrofit apiRetrofit;
    protected Retrofit authRetrofit;
    protected Retrofit secureRetrofit;

    static {
        GsonBuilder builder = new GsonBuilder();

        builder.b();
        builder.c();

        gson = builder.a();
    }

    public BaseApiService(Context context) {

        Retrofit.Builder builder = new Retrofit.Builder();
        // Base URLs must end with "/" so that relative paths such as "oauth/token" resolve beneath
        // them.
        builder.baseUrl("https://service.example/api/v4/");
        builder.client(createAuthClient(context));
        builder.addConverterFactory(GsonConverterFactory.create(gson));
        apiRetrofit = builder.build();

        Retrofit.Builder builder2 = new Retrofit.Builder();
        builder2.baseUrl("https://service.example/");
        // Each createAuthClient call makes its own AuthInterceptor, so the two clients keep
        // separate retry counts.
        builder2.client(createAuthClient(context));
        builder2.addConverterFactory(GsonConverterFactory.create(gson));
        authRetrofit = builder2.build();

        Retrofit.Builder builder3 = new Retrofit.Builder();
        builder3.baseUrl("https://service.example/");
        // No AuthInterceptor here, so a rejected response comes back to the caller without a token
        // refresh.
        builder3.client(createClient(context));
        builder3.addConverterFactory(GsonConverterFactory.create(gson));
        secureRetrofit = builder3.build();
    }

    private static x.b_2 createClientBuilder(Context context) {

        x.b_2 builder = new x.b_2();

        builder.a(100L, TimeUnit.SECONDS);
        builder.b(100L, TimeUnit.SECONDS);

        // Every request asks for JSON responses
        builder.a(new u() {
            @Override
            public c0 a(u.a_2 chain) throws IOException {
                a0.a_2 builder = chain.s().f();
                builder.a("Accept", "application/json");
                return chain.a(builder.a());
            }
        });
        return builder;
    }

    /**
     * Used by AuthInterceptor for token requests, so they cannot re-enter the interceptor.
     */
    public static x createClient(Context context) {
        return createClientBuilder(context).a();
    }

    private static x createAuthClient(Context context) {
        AuthInterceptor interceptor = new AuthInterceptor(context);
        x.b_2 builder = createClientBuilder(context);
        builder.a(interceptor);
        return builder.a();
    }
}
