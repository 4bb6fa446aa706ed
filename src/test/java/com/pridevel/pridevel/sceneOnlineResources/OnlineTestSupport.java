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

import java.lang.reflect.Field;

/** Signs a player up through the app's own repository, and sets a purchase for pro-only jobs. */
final class OnlineTestSupport {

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
    static void register(String name, String email, String password) {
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
                    public void onUpgradeResult(Context context, int code) {
                    }
                });
        Await.until(OnlineTestSupport::loggedIn);
    }

    /**
     * Statics that live as long as the process: PlayerStore's preferences and the activity's
     * repository (which keeps the backend URL it was built with). Each test has its own
     * application, and earlier test classes may have pointed the app elsewhere, so both are cleared.
     */
    static void forgetProcessStatics() throws Exception {
        for (Field field : new Field[]{PlayerStore.class.getDeclaredField("prefs"),
                OnlineResourcesActivity.class.getDeclaredField("resourceSyncer")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** The purchase is set by the test's own call, as a bought upgrade would. */
    static void setPurchased() {
        context().getSharedPreferences("PrideVelPreferences", Context.MODE_PRIVATE).edit()
                .putBoolean("userHasPurchasedProfessionalUpgrade", true).commit();
    }
}
