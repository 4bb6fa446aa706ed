/*
 * Checks, under Robolectric, how the app's start-up sync and its token handling behave against a
 * local backend that is started once for the class. One test waits for an EventBus notice, then
 * expects a stored access token and three preloaded courses in a fixed order. The other registers
 * a new account, then three times swaps in a rejected access token while keeping the refresh
 * token, and expects each profile fetch to succeed with a new refresh token. Both tests wait
 * through Await.until, and recorder() callbacks carry their results back in the shared code and
 * user fields.
 */
package com.pridevel.pridevel.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.pridevel.pridevel.database.AuthDao;
import com.pridevel.pridevel.listeners.EventBus;
import com.pridevel.pridevel.listeners.Refreshable;
import com.pridevel.pridevel.model.AuthToken;
import com.pridevel.pridevel.model.Course;
import com.pridevel.pridevel.model.User;
import com.pridevel.pridevel.network.auth.RegisterBody;
import com.pridevel.pridevel.network.courses.CourseRepository;
import com.pridevel.pridevel.user.api.AuthCallback;
import com.pridevel.pridevel.user.api.UserRepository;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SyncControllerTest {

    /**
     * Last result code from a recorder() callback. Zero means no answer yet, so each call is
     * preceded by code = 0 and followed by a wait for a non-zero value.
     */
    private int code;
    /**
     * Profile passed to onProfileResult, read after each fetch to compare its email.
     */
    private User user;

    @BeforeClass
    public static void startBackend() throws IOException {
        // Before the application starts, so its start-up sync goes to the stand-in.
        BackendServer.start();
    }

    @Test
    public void appStartFetchesGuestTokenAndPreloadsCourses() {
        // Cleared first so the slug check below counts only courses added after this point.
        CourseRepository.loadedCourses.clear();
        final boolean[] notified = {false};
        // A one-element array lets the lambda set the flag, which a plain local boolean could not.
        Refreshable listener = () -> notified[0] = true;
        EventBus.addListener(listener);
        try {
            Await.until(() -> notified[0]);
        } finally {
            // Done in finally so the listener is removed even when the wait times out.
            EventBus.removeListener(listener);
        }

        assertNotNull(AuthDao.getAccessToken());
        List<String> slugs = new ArrayList<>();
        for (Course course : CourseRepository.loadedCourses) {
            slugs.add(course.slug);
        }
        // Order matters: exactly these three slugs, in this sequence.
        assertEquals(Arrays.asList("cell-biology", "world-rivers", "music-basics"), slugs);
    }

    @Test
    public void rejectedTokenIsRefreshedAndTheRequestRetriedEachTime() {
        Context context = RuntimeEnvironment.getApplication();
        // register takes AuthDao.accessToken, so the guest token from the start-up sync must exist
        // first.
        Await.until(() -> AuthDao.getAccessToken() != null);
        UserRepository users = new UserRepository(context);
        // A random address keeps every run's registration distinct on the same server.
        String email = UUID.randomUUID() + "@example.org";
        code = 0;
        users.register(context, AuthDao.accessToken, new RegisterBody("Ann", email, "secret1", "secret1"), recorder());
        Await.until(() -> code != 0);
        assertEquals(200, code);

        // Three rejections on one client: the retry count starts again after each success.
        for (int i = 0; i < 3; i++) {
            // The current refresh token stays valid while the access token becomes one the server
            // rejects, so the fetch below has to refresh and retry before it can answer 200.
            String refreshToken = AuthDao.getRefreshToken();
            AuthToken expired = new AuthToken();
            expired.accessToken = "expired";
            expired.refreshToken = refreshToken;
            AuthDao.saveAuth(expired);

            code = 0;
            // AuthDao.accessToken now holds "expired".
            users.fetchProfile(context, null, recorder(), AuthDao.accessToken);
            Await.until(() -> code != 0);

            assertEquals(200, code);
            assertEquals(email, user.email);
            // A changed refresh token shows that a refresh took place in this round and not only
            // in an earlier one.
            assertNotEquals(refreshToken, AuthDao.getRefreshToken());
        }
    }

    /**
     * The profile is stored before the code, so a wait that sees code change also finds user set.
     */
    private AuthCallback recorder() {
        return new AuthCallback() {
            @Override
            public void onAuthResult(Context context, int resultCode, AuthToken authToken) {
                code = resultCode;
            }

            @Override
            public void onProfileResult(Context context, int resultCode, User profile) {
                user = profile;
                code = resultCode;
            }

            @Override
            public void onPasswordResetResult(Context context, int resultCode) {
                code = resultCode;
            }
        };
    }
}
