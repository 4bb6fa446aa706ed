/*
 * Drives the course dashboard from the launcher onward while backend.url points at a port where
 * nothing listens, so every network call fails. The tests check the two tabs and their fragments
 * after the failed sync. They also check that the floating button acts on the selected tab and
 * that a failed refresh is reported in a dialog. A third test checks that the drawer's first entry
 * leads to the quiz home. launchApp is public and static; it asserts that the launcher activity
 * finishes and hands over to the dashboard, and returns the dashboard.
 */
package com.pridevel.pridevel.mainMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ac.topgrade.android.course.R;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.pridevel.pridevel.AppProcess;
import com.pridevel.pridevel.courses.list.CoursesFragment;
import com.pridevel.pridevel.data.Await;
import com.pridevel.pridevel.listeners.EventBus;
import com.pridevel.pridevel.sceneMainMenu.MainMenuActivity;
import com.pridevel.pridevel.scenes.mainMenu.myCourses.MyCoursesFragment;
import com.pridevel.pridevel.scenes.mainMenu.myCourses.NewCourseActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CourseDashboardActivityTest {

    /** Nothing listens on this port, so every backend call of these tests fails, the start-up sync too. */
    @BeforeClass
    public static void pointBackendAtClosedPort() throws IOException {
        // Port 0 asks the system for a free port. The socket is closed at the end of the try
        // block, so nothing is listening on that port afterwards.
        try (ServerSocket socket = new ServerSocket(0)) {
            // Set before any activity starts, so the start-up sync already uses this address.
            System.setProperty("backend.url", "http://127.0.0.1:" + socket.getLocalPort() + "/");
        }
    }

    @AfterClass
    public static void clearBackend() {
        // Removed so that later test classes do not inherit the closed port.
        System.clearProperty("backend.url");
    }

    /** Starts the manifest's launcher activity and then the activity that it hands over to. */
    public static CourseDashboardActivity launchApp() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        // Takes the launcher activity from the manifest, so the test follows whichever class the
        // manifest names.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass fails fast if the named class is not an Activity. setup() takes the splash
        // through create, start and resume.
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Under Robolectric a started activity is only recorded, not run, so the dashboard has to
        // be built from this captured intent.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertTrue(splash.isFinishing());
        assertEquals(CourseDashboardActivity.class.getName(), next.getComponent().getClassName());
        // Built from the captured intent so that any extras the splash set reach the dashboard.
        return Robolectric.buildActivity(CourseDashboardActivity.class, next).setup().get();
    }

    @Test
    public void launcherEndsOnDashboardShowingBothTabsAfterAFailedStartUpSync() throws Exception {
        boolean[] syncEnded = {false};
        // Registered before launch so that a notice sent during start-up is not missed.
        EventBus.addListener(() -> syncEnded[0] = true);
        CourseDashboardActivity dashboard = launchApp();
        Await.until(() -> syncEnded[0]);
        // The failed sync must leave the dashboard open.
        assertFalse(dashboard.isFinishing());

        TabLayout tabs = dashboard.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals(dashboard.getString(R.string.offline_courses), tabs.getTabAt(0).getText().toString());
        assertEquals(dashboard.getString(R.string.online_courses), tabs.getTabAt(1).getText().toString());
        // Fragment order is expected to match tab order: offline courses first, online courses
        // second.
        List<Fragment> pages = dashboard.getSupportFragmentManager().getFragments();
        assertTrue(pages.get(0) instanceof MyCoursesFragment && pages.get(0).getView() != null);
        assertTrue(pages.get(1) instanceof CoursesFragment && pages.get(1).getView() != null);
    }

    @Test
    public void fabFollowsTheSelectedTabAndAFailedRefreshIsReported() throws Exception {
        AppProcess.reset();
        CourseDashboardActivity dashboard = launchApp();
        FloatingActionButton fab = dashboard.findViewById(R.id.fab);
        // With the first tab selected, the button opens the new-course screen.
        fab.performClick();
        assertEquals(NewCourseActivity.class.getName(),
                shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());

        ((TabLayout) dashboard.findViewById(R.id.tabs)).getTabAt(1).select();
        // Selecting tab 1 moves the pager to page 1, and the same button then starts a refresh
        // instead.
        assertEquals(1, ((ViewPager) dashboard.findViewById(R.id.viewpager)).getCurrentItem());
        fab.performClick();
        // While the refresh is in flight the button is disabled, so a second tap cannot start
        // another request.
        assertFalse(fab.isEnabled());

        // The button comes back only after the failed request has called back, so the error dialog
        // is read after that.
        Await.until(fab::isEnabled);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(dashboard.getString(R.string.unable_to_sync_courses),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.dismiss();
    }

    @Test
    public void buildAndPlayOpensTheQuizHome() throws Exception {
        CourseDashboardActivity dashboard = launchApp();
        DrawerLayout drawer = dashboard.findViewById(R.id.drawer_layout);
        // Passing false opens the drawer at once, without animating.
        drawer.openDrawer(GravityCompat.START, false);
        ListView navList = dashboard.findViewById(R.id.navList);
        // A title other than the activity's own, so the check after closing shows that the title
        // was restored.
        dashboard.getSupportActionBar().setTitle("Menu");
        // Clicks row 0, passing a freshly made row view as the clicked view.
        navList.performItemClick(navList.getAdapter().getView(0, null, navList), 0, 0);
        // The drawer slides shut frame by frame as the window is drawn.
        Canvas frame = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        // Each pass advances the looper by one 16 ms frame and draws the window, which moves the
        // closing animation on. At most 100 passes, about 1.6 s of looper time.
        for (int i = 0; i < 100 && drawer.isDrawerOpen(GravityCompat.START); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            dashboard.getWindow().getDecorView().draw(frame);
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(dashboard.getTitle().toString(), dashboard.getSupportActionBar().getTitle().toString());

        // The drawer entry's start request is recorded, not run.
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(MainMenuActivity.class.getName(), next.getComponent().getClassName());
        // No quizzes have been saved, so the home screen shows its empty warning.
        MainMenuActivity home = Robolectric.buildActivity(MainMenuActivity.class, next).setup().get();
        assertEquals(home.getString(R.string.no_quizzes_yet),
                ((TextView) home.findViewById(R.id.noQuizzesWarningText)).getText().toString());
    }
}
