package com.pridevel.pridevel.sceneOnlineResources;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.pridevel.pridevel.data.Await;
import com.pridevel.pridevel.database.AuthDao;
import com.pridevel.pridevel.database.PlayerStore;
import com.pridevel.pridevel.model.AuthToken;
import com.pridevel.pridevel.model.User;
import com.pridevel.pridevel.network.auth.RegisterBody;
import com.pridevel.pridevel.user.api.AuthCallback;
import com.pridevel.pridevel.user.api.UserRepository;

import org.robolectric.RuntimeEnvironment;


/** Signs a player up through the app's own repository, and sets a purchase for pro-only jobs. */
public final class OnlineTestSupport {

    private OnlineTestSupport() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs what is due on the main looper: dialogs deliver button clicks and show listeners there. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the guest token that the app fetches at start (read from this test's database). */
    static void waitForGuestToken() {
        Await.until(() -> AuthDao.getAccessToken() != null);
    }

    static boolean loggedIn() {
        return PlayerStore.getCurrentPlayerId() != null;
    }

    /** Registers a new account through UserRepository, which makes it the current player. */
    public static void register(String name, String email, String password) {
        waitForGuestToken();
        new UserRepository(context()).register(context(), AuthDao.accessToken,
                new RegisterBody(name, email, password, password), new AuthCallback() {
                    @Override
                    public void onAuthResult(Context context, int code, AuthToken authToken) {
                    }

                    @Override
                    public void onProfileResult(Context context, int code, User user) {
                    }

                    @Override
                    public void onPasswordResetResult(Context context, int code) {
                    }
                });
        Await.until(OnlineTestSupport::loggedIn);
    }
}
