/*
 * Sends user requests through Retrofit's UserService and reports them to an AuthCallback. A
 * profile fetch on HTTP 200 saves the player through PlayerStore, also saves the token through
 * AuthDao when one was given, and then notifies ObserverRegistry listeners. Registration is a
 * chain: the register call's token goes to FetchUserCallback, which starts a background thread
 * that fetches the profile synchronously, saves it, and posts the final result back to the main
 * looper. Purchase verification blocks the calling thread, and password reset passes the raw HTTP
 * code back.
 */
package com.pridevel.pridevel.user.api;

import android.content.Context;
import android.os.Handler;

import com.pridevel.pridevel.data.BaseApiService;
import com.pridevel.pridevel.network.auth.RegisterBody;
import com.pridevel.pridevel.database.AuthDao;
import com.pridevel.pridevel.database.PlayerStore;
import com.pridevel.pridevel.listeners.ObserverRegistry;
import com.pridevel.pridevel.model.AuthToken;
import com.pridevel.pridevel.model.User;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Title     : UserRepository
 */

public class UserRepository extends BaseApiService {

    /**
     * Holds only the latest profile call; fetchProfile and fetchProfileSync both overwrite it.
     */
    private Call<User> userCall;
    private Call<AuthToken> registerCall;


    public UserRepository(Context context) {
        super(context);
    }

    /**
     * With an authToken its access token is sent and saved after success, with true passed to
     * savePlayer; without one, alternateToken is sent, false is passed, and no token is saved. A
     * non-200 reply reports its code with a null user, and a transport failure reports -1. A null
     * callback is allowed.
     */
    public void fetchProfile(final Context context, final AuthToken authToken, final AuthCallback callback, String alternateToken) {

        UserService userService = apiRetrofit.create(UserService.class);
        if (authToken != null)
            userCall = userService.getUser("Bearer " + authToken.accessToken);
        else
            userCall = userService.getUser("Bearer " + alternateToken);
        userCall.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                if (response.code() == 200) {
                    if (authToken != null) {
                        PlayerStore.savePlayer(context, response.body(), true);
                        AuthDao.saveAuth(authToken);
                    } else {
                        PlayerStore.savePlayer(context, response.body(), false);
                    }
                    ObserverRegistry.notifyListenersAsync(context);
                    if (callback != null)
                        callback.onProfileResult(context, response.code(), response.body());
                } else {
                    if (callback != null)
                        callback.onProfileResult(context, response.code(), null);
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable throwable) {
                if (callback != null)
                    callback.onProfileResult(context, -1, null);
            }
        });
    }

    /**
     * Blocks on execute(), so it has to run off the main thread; the only caller here is
     * UserSyncTask's background thread. Non-200 codes, a null body and an IOException all give
     * null.
     */
    private User fetchProfileSync(final Context context, String alternateToken) {
        UserService userService = apiRetrofit.create(UserService.class);
        userCall = userService.getUser("Bearer " + alternateToken);
        try {
            Response<User> response = userCall.execute();
            if (response.code() == 200 && response.body() != null) {
                return response.body();
            } else {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Unlike fetchProfile, FetchUserCallback calls callback without a null check, so register
     * needs a non-null callback.
     */
    public void register(Context context, String accessToken, RegisterBody registerBody, AuthCallback callback) {
        UserService userService = apiRetrofit.create(UserService.class);
        // This first call is made just to register the user. After this call, the user details
        // are fetched from the server.
        registerCall = userService.registerUser("Bearer " + accessToken, registerBody.name, registerBody.email, registerBody.password, registerBody.passwordConfirm);
        registerCall.enqueue(new FetchUserCallback(context, callback));
    }

    // Verify payment made through an in app purchase
    public Boolean verifyPurchase(String relatedId, String token) {
        UserService userService = apiRetrofit.create(UserService.class);
        Call<Void> purchaseCall = userService.upgradeTrackedUser("Bearer " + AuthDao.accessToken,
                Integer.valueOf(relatedId), "GooglePlay", token);
        try {
            if (purchaseCall.execute().code() == 200) {
                return true;
            } else {
                return false;
            }
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The callback gets the server's HTTP code whether or not it is 2xx, and -1 only when no
     * response arrived.
     */
    public void resetPassword(final Context context, final AuthCallback callback, final String email) {
        UserService userService = apiRetrofit.create(UserService.class);
        userService.resetPassword("Bearer " + AuthDao.accessToken, email).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (callback != null)
                    callback.onPasswordResetResult(context, response.code());
            }

            @Override
            public void onFailure(Call<Void> call, Throwable throwable) {
                if (callback != null)
                    callback.onPasswordResetResult(context, -1);
            }
        });
    }

    class FetchUserCallback implements Callback<AuthToken> {

        final Context context;
        final AuthCallback callback;

        // Contains four parts:
        // First, receive the Authentication token from the register call
        // Second, use this token to fetch the user
        // Third, If the user is successfully fetched, save the user and authToken to the database in
        // a separate thread.
        // Fourth, callback to the main thread that user has been registered.
        FetchUserCallback(Context context, AuthCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        public void onResponse(Call<AuthToken> call, Response<AuthToken> response) {
            // Success needs HTTP 200, a body, and no error field in it. A failed reply with a body
            // reports the body's errorCode rather than the HTTP code; without a body, the HTTP
            // code and null are reported.
            AuthToken auth = response.body();
            if (response.code() == 200 && auth != null && auth.error == null) {
                new Thread(new UserSyncTask(response)).start();
            } else {
                // If result is not successful
                if (auth != null) {
                    callback.onAuthResult(context, auth.errorCode, response.body());
                } else {
                    callback.onAuthResult(context, response.code(), null);
                }
            }
        }

        class UserSyncTask implements Runnable {
            final Response<AuthToken> response;


            UserSyncTask(Response<AuthToken> response) {
                this.response = response;
            }

            /**
             * The callback is posted whether or not the profile fetch worked, and it reports the
             * register response's code and body, so it sees 200 and the token even when
             * fetchProfileSync returned null and nothing was saved.
             */
            @Override
            public void run() {
                String token = response.body() != null ? response.body().accessToken : null;
                if (token != null) {
                    User user = fetchProfileSync(context, token);
                    if (user != null) {
                        // Save player details and authentication token
                        PlayerStore.savePlayer(context, user, true);
                        AuthDao.saveAuth(response.body());
                        ObserverRegistry.notifyListenersAsync(context);
                    }
                }
                // To be done on main thread
                new Handler(context.getMainLooper()).post(new MainThreadNotifier(this));
            }

            class MainThreadNotifier implements Runnable {

                final UserSyncTask task;

                MainThreadNotifier(UserSyncTask task) {
                    this.task = task;
                }

                @Override
                public void run() {
                    callback.onAuthResult(context, task.response.code(), task.response.body());
                }
            }
        }


        @Override
        public void onFailure(Call<AuthToken> call, Throwable throwable) {
            callback.onAuthResult(context, -1, null);
        }
    }

}
