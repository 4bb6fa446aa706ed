/*
 * OkHttp authenticator that recovers from rejected requests by getting a new access token
 * synchronously and replaying the request with it. With a stored refresh token it tries a refresh;
 * without one it signs the player out and asks for a ClientCredentialsBody token. Each new token
 * is saved through AuthDao. Token calls use the plain client from createClient, which has no
 * authenticator, so a rejected token call never re-enters this class.
 */
package com.pridevel.pridevel.data.remote;

import android.content.Context;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Route;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pridevel.pridevel.database.AuthDao;
import com.pridevel.pridevel.database.PlayerStore;
import com.pridevel.pridevel.model.AuthToken;
import com.pridevel.pridevel.data.BaseApiService;
import com.pridevel.pridevel.network.auth.ClientCredentialsBody;
import com.pridevel.pridevel.network.auth.RefreshTokenBody;

import java.io.IOException;

import javax.annotation.Nonnull;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AuthInterceptor implements Authenticator {

    private static final Gson gson;

    static {
        GsonBuilder builder = new GsonBuilder();

        builder.excludeFieldsWithoutExposeAnnotation();
        builder.setLenient();

        gson = builder.create();
    }

    private Context context;

    /**
     * Per-interceptor and shared by every request on its client. It counts the retries of one
     * request: a rejection that is not itself a retry starts again from 0.
     */
    private int retryCount = 0;

    public AuthInterceptor(Context context) {
        this.context = context;
    }

    // Fetches a fresh token and retries the rejected request, giving up after two attempts
    @Override
    public Request authenticate(Route route, okhttp3.Response response) throws IOException {

        // priorResponse is null on a request's first rejection, so the count restarts; on a replay
        // it is set and the count keeps growing.
        if (response.priorResponse() == null) {
            retryCount = 0;
        }

        // Trace: the first rejection resets the count to 0 and raises it to 1. The rejected replay
        // raises it to 2. The next rejection finds 2 and throws, so the call fails with
        // IOException.
        if(retryCount >= 2) {
            retryCount = 0;
            throw new IOException();
        }

        retryCount++;

        String token = "";

        Retrofit.Builder builder = new Retrofit.Builder();
        builder.client(BaseApiService.createClient(context));
        builder.baseUrl(BaseApiService.serverUrl("https://service.example/"));
        builder.addConverterFactory(GsonConverterFactory.create(gson));

        Retrofit restClient = builder.build();

        AuthApi authService = restClient.create(AuthApi.class);

        String refreshToken = AuthDao.getRefreshToken();

        if(refreshToken != null) {
            RefreshTokenBody refreshTokenBody = new RefreshTokenBody("", refreshToken);
            token = fetchRefreshedToken(authService, refreshTokenBody);

        } else {
            PlayerStore.signOut(context);

            ClientCredentialsBody clientCredentialsBody = new ClientCredentialsBody("");
            token = fetchGuestToken(authService, clientCredentialsBody);
        }

        Request.Builder requestBuilder = response.request().newBuilder();
        // header replaces any earlier Authorization value instead of adding a second one, and
        // OkHttp matches header names regardless of case.
        requestBuilder.header("AUTHORIZATION", "Bearer " + token);

        return requestBuilder.build();
    }

    private String fetchRefreshedToken(@Nonnull AuthApi authService, RefreshTokenBody refreshTokenBody) {

        Call<AuthToken> call = authService.requestToken(refreshTokenBody);

        try {
            // execute blocks this thread until the token response arrives, since authenticate must
            // return the replayed request.
            Response<AuthToken> response = call.execute();

            AuthToken token = response.body();

            if(token != null) {
                AuthDao.saveAuth(token);
                return  token.accessToken;
            } else {
                // A refresh response with no body, which Retrofit gives for an error status, signs
                // the player out.
                PlayerStore.signOut(context);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return "";
    }

    private String fetchGuestToken(@Nonnull AuthApi authService, ClientCredentialsBody clientCredentialsBody) {

        Call<AuthToken> call = authService.requestToken(clientCredentialsBody);

        try {
            Response<AuthToken> response = call.execute();

            AuthToken token = response.body();

            // Unlike the refresh path, an empty guest response changes nothing more, because
            // authenticate has already signed the player out.
            if(token != null) {
                AuthDao.saveAuth(token);
                return token.accessToken;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return "";
    }
}
