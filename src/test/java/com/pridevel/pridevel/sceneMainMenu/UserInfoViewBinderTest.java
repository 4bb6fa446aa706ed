/*
 * Checks that the drawer header follows the saved player: it shows the guest name first, and the
 * saved name and email after a change notice. The second test registers a binder with no
 * container, sends a notice and passes as long as nothing throws. Notices are delivered through
 * the main looper, so each test idles it before checking.
 */
package com.pridevel.pridevel.sceneMainMenu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import ac.topgrade.android.course.R;

import android.os.Looper;
import android.widget.TextView;

import com.pridevel.pridevel.database.PlayerStore;
import com.pridevel.pridevel.listeners.ObserverRegistry;
import com.pridevel.pridevel.mainMenu.CourseDashboardActivity;
import com.pridevel.pridevel.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserInfoViewBinderTest {

    @Test
    public void drawerHeaderRedrawsWhenThePlayerChanges() {
        CourseDashboardActivity dashboard = Robolectric.buildActivity(CourseDashboardActivity.class).setup().get();
        TextView name = dashboard.findViewById(R.id.usernameTV);
        TextView email = dashboard.findViewById(R.id.emailTV);
        assertEquals(dashboard.getString(R.string.Guest), name.getText().toString());

        User user = new User();
        user.id = "7";
        user.name = "Ada";
        user.email = "ada@example.org";
        PlayerStore.savePlayer(dashboard, user, true);
        // The new player shows up only after this notice has been delivered.
        ObserverRegistry.notifyListenersAsync(dashboard);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Ada", name.getText().toString());
        assertEquals("ada@example.org", email.getText().toString());
    }

    @Test
    public void aBinderWithoutAContainerSurvivesAChangeNotice() {
        UserInfoViewBinder binder = new UserInfoViewBinder(null);
        binder.register();
        try {
            ObserverRegistry.notifyListenersAsync(RuntimeEnvironment.getApplication());
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Unregistered in finally so the binder gets no notices after this test ends.
            binder.unregister();
        }
    }
}
