/*
 * Asynchronous logins on top of BaseApiService's Retrofit clients: a guest token request, a login
 * with a UserAccountBody, and a login with a provider token. Each method enqueues one call and
 * reports the HTTP status to a SocialLoginListener, or -1 when no response arrived. Reports run on
 * the callback executor, which is the main thread. The two user logins also pass a 200 response's
 * token to UserRepository.fetchProfile, which reports through the AuthCallback. Only loginAsGuest
 * stores the token in AuthDao here, and only it accepts a null listener.
 */
package com.pridevel.pridevel.data.remote;

import android.content.Context;

import com.pridevel.pridevel.database.AuthDao;
import com.pridevel.pridevel.model.AuthToken;
import com.pridevel.pridevel.api.request.UserAccountBody;
import com.pridevel.pridevel.data.BaseApiService;
import com.pridevel.pridevel.network.auth.ClientCredentialsBody;
import com.pridevel.pridevel.network.auth.ServiceTokenBody;
import com.pridevel.pridevel.user.api.AuthCallback;
import com.pridevel.pridevel.user.api.UserRepository;

import javax.annotation.ParametersAreNonnullByDefault;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SocialLoginHelper extends BaseApiService {

    /**
     * Holds the most recent call; a new login replaces the reference while the earlier call keeps
     * running.
     */
    private Call<AuthToken> call;
    /**
     * Created on the first user login that returns a token, then reused.
     */
    private UserRepository sessionStore;

    public SocialLoginHelper(Context context) {
        super(context);
    }

    /**
     * Requests a client-credentials token and stores it. Every result goes to
     * listener.onGuestTokenResult.
     */
    public void loginAsGuest(final Context context, final SocialLoginListener listener) {
        AuthApi guestApi = authRetrofit.create(AuthApi.class);
        ClientCredentialsBody clientCredentialsBody = new ClientCredentialsBody("");
        call = guestApi.requestToken(clientCredentialsBody);
        call.enqueue(new Callback<AuthToken>() {
            @Override
            public void onResponse(@ParametersAreNonnullByDefault Call<AuthToken> call, @ParametersAreNonnullByDefault Response<AuthToken> response) {
                AuthToken token = response.body();
                AuthDao.saveAuth(token);

                if(listener != null) {
                    listener.onGuestTokenResult(context, response.code());
                }
            }

            @Override
            public void onFailure(@ParametersAreNonnullByDefault Call<AuthToken> call, @ParametersAreNonnullByDefault Throwable t) {
                if(listener != null) {
                    listener.onGuestTokenResult(context, -1);
                }
            }
        });
    }

    public void loginWithCredentials(final Context context, UserAccountBody body, final SocialLoginListener listener, final AuthCallback callback) {

        // secureRetrofit's client has no authenticator, so a 401 for a rejected login reaches
        // onResponse instead of triggering a token renewal.
        call = secureRetrofit.create(AuthApi.class).requestToken(body);
        call.enqueue(new Callback<AuthToken>() {
            @Override
            public void onResponse(@ParametersAreNonnullByDefault Call<AuthToken> call, @ParametersAreNonnullByDefault Response<AuthToken> response) {

                // Any other status, or a 200 with no body, skips the profile fetch but is still
                // reported below.
                if(response.code() == 200) {

                    AuthToken authToken = response.body();

                    if(authToken != null) {

                        if(sessionStore == null) {
                            sessionStore = new UserRepository(context);
                        }

                        sessionStore.fetchProfile(context, authToken, callback, null);
                    }
                }

                // listener is called without a null check, so callers must pass one.
                listener.onLoginResult(context, response.code());
            }

            @Override
            public void onFailure(@ParametersAreNonnullByDefault Call<AuthToken> call, @ParametersAreNonnullByDefault Throwable t) {

                // -1 marks a request that got no response. It is reported through onLoginResult
                // like every other outcome.
                listener.onLoginResult(context, -1);
            }
        });
    }

    public void loginWithProvider(final Context context, String provider, String token, final SocialLoginListener listener, final AuthCallback callback) {

        // authRetrofit has the authenticator, so a 401 here is first replayed with a new token
        // before onResponse sees it.
        AuthApi api = authRetrofit.create(AuthApi.class);

        ServiceTokenBody body = new ServiceTokenBody(provider, token);

        // The Authorization value is built from AuthDao.accessToken as it stands when the call is
        // created.
        call = api.socialLogin("Bearer " + AuthDao.accessToken, body);
        call.enqueue(new Callback<AuthToken>() {
            @Override
            public void onResponse(@ParametersAreNonnullByDefault Call<AuthToken> call, @ParametersAreNonnullByDefault Response<AuthToken> response) {

                if(response.code() == 200) {

                    AuthToken authToken = response.body();

                    if(authToken != null) {

                        if(sessionStore == null) {
                            sessionStore = new UserRepository(context);
                        }

                        sessionStore.fetchProfile(context, authToken, callback, null);
                    }
                }

                listener.onLoginResult(context, response.code());
            }

            @Override
            public void onFailure(@ParametersAreNonnullByDefault Call<AuthToken> call, @ParametersAreNonnullByDefault Throwable t) {

                // A network failure is reported through onLoginResult with -1.
                listener.onLoginResult(context, -1);
            }
        });
    }
}
