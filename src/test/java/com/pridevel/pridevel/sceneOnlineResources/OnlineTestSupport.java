package com.pridevel.pridevel.sceneOnlineResources;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.pridevel.pridevel.database.AuthDao;
import com.pridevel.pridevel.database.PlayerStore;
import com.pridevel.pridevel.model.AuthToken;
import com.pridevel.pridevel.model.User;
import com.pridevel.pridevel.network.auth.RegisterBody;
import com.pridevel.pridevel.user.api.AuthCallback;
import com.pridevel.pridevel.user.api.UserRepository;

import java.util.function.BooleanSupplier;

/** Waits for the backend stand-in's answers and signs a player up through the app's own repository. */
final class OnlineTestSupport {

    private OnlineTestSupport() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the guest token that the app fetches at start. */
    static void waitForGuestToken() {
        waitFor(() -> AuthDao.accessToken != null);
    }

    static boolean loggedIn() {
        Cursor cursor = PlayerStore.getCurrentPlayerCursor();
        boolean found = cursor != null && cursor.moveToFirst();
        if (cursor != null) {
            cursor.close();
        }
        return found;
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
        waitFor(OnlineTestSupport::loggedIn);
    }

    /** The purchase is set by the test's own call, as a bought upgrade would. */
    static void setPurchased() {
        context().getSharedPreferences("PrideVelPreferences", Context.MODE_PRIVATE).edit()
                .putBoolean("userHasPurchasedProfessionalUpgrade", true).commit();
    }
}
