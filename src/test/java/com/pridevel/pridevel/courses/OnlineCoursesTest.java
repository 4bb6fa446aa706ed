/*
 * Drives the dashboard's online tab, the course it opens, and lesson screens against
 * BackendServer, which each test's app reaches through its start-up course load. onlineTab builds
 * the dashboard and waits for three cards. openFirstCourse taps the first card and builds a
 * ViewCourseActivity from the intent that tap starts, and openLesson builds a ViewLessonActivity
 * straight from a Lesson model. waitFor alternates idling Robolectric's main looper with real
 * sleeps, so that replies arriving on other threads can be posted and handled. The server runs for
 * the whole class, and one test stops it and restarts it to make a fetch fail.
 */
package com.pridevel.pridevel.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ac.topgrade.android.course.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.pridevel.pridevel.AppProcess;
import com.pridevel.pridevel.mainMenu.CourseDashboardActivity;
import com.pridevel.pridevel.model.Block;
import com.pridevel.pridevel.model.Lesson;
import com.pridevel.pridevel.model.Quiz;
import com.pridevel.pridevel.network.courses.CourseRepository;
import com.pridevel.pridevel.scenePlay.PlayersActivity;
import com.pridevel.pridevel.scenes.blocks.ViewLessonActivity;
import com.pridevel.pridevel.scenes.lessons.ViewCourseActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * The online courses tab and what opens from it, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineCoursesTest {

    /** Started before the app is, so that the app's start-up course load reaches it. */
    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start();
    }

    @Before
    public void forgetEarlierTests() throws Exception {
        // The start-up load of this test's app fills the list afresh.
        CourseRepository.loadedCourses = new ArrayList<>();
        // Clears statics that Robolectric keeps across tests, including the cached preferences, so
        // this test reads its own unpaid preferences.
        AppProcess.reset();
    }

    @AfterClass
    public static void stopBackend() {
        // The restart inside aCourseThatCannotBeFetchedIsReported leaves the server running, so
        // this stop always has one to end.
        BackendServer.stop();
    }

    /** Runs the main looper until the condition holds, while the backend answers on other threads. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        boolean met = false;
        // Makes at most 500 rounds, each advancing the looper clock 20 ms and sleeping 10 ms of
        // real time, for about 5 s of waiting; the assignment inside the condition keeps the last
        // result for the assert.
        for (int i = 0; i < 500 && !(met = condition.getAsBoolean()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(met);
        // Once the condition holds, this drains any tasks still queued so that the caller's
        // assertions see them run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent waitForNext(Activity from) throws InterruptedException {
        // The one-element array lets the lambda keep the intent it found, because a captured local
        // must be effectively final.
        Intent[] next = new Intent[1];
        // Each poll takes the next recorded start off the activity, and the first non-null one is
        // kept.
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    public static View row(RecyclerView list, int position) {
        // A 480 by 4000 layout gives RecyclerView room to bind every row these tests read; a
        // position with no holder makes itemView throw NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String text(View root, int id) {
        // Throws ClassCastException if the view with that id is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** From the dashboard's online tab, taps the first course card and opens what it fetched. */
    static ViewCourseActivity openFirstCourse(CourseDashboardActivity dashboard) throws InterruptedException {
        RecyclerView cards = dashboard.findViewById(R.id.publicCoursesGridView);
        View card = row(cards, 0);
        card.findViewById(R.id.courseLL).performClick();
        // Checked right after the tap, before the fetch has answered.
        assertEquals(View.VISIBLE, card.findViewById(R.id.loadingLL).getVisibility());
        // The fetch answers on another thread, so the test waits until the dashboard records a
        // started activity.
        Intent open = waitForNext(dashboard);
        assertEquals(ViewCourseActivity.class.getName(), open.getComponent().getClassName());
        // Robolectric only records the start, so the test replays the intent to build the course
        // screen itself.
        return Robolectric.buildActivity(ViewCourseActivity.class, open).setup().get();
    }

    static CourseDashboardActivity onlineTab() throws InterruptedException {
        CourseDashboardActivity dashboard = Robolectric.buildActivity(CourseDashboardActivity.class).setup().get();
        ((TabLayout) dashboard.findViewById(R.id.tabs)).getTabAt(1).select();
        RecyclerView cards = dashboard.findViewById(R.id.publicCoursesGridView);
        // Tab index 1 is the online tab; the wait ends when its adapter lists the three courses
        // the backend serves.
        waitFor(() -> cards.getAdapter() != null && cards.getAdapter().getItemCount() == 3);
        return dashboard;
    }

    @Test
    public void refreshShowsACardPerCourseThatOpensItsLessonsLockedAfterTheFirst() throws Exception {
        CourseDashboardActivity dashboard = onlineTab();
        FloatingActionButton fab = dashboard.findViewById(R.id.fab);
        fab.performClick();
        // The test treats the FAB turning enabled again as the end of the refresh, then checks the
        // toast it left.
        waitFor(fab::isEnabled);
        assertEquals(dashboard.getString(R.string.refresh_successful), ShadowToast.getTextOfLatestToast());
        RecyclerView cards = dashboard.findViewById(R.id.publicCoursesGridView);
        assertEquals(3, cards.getAdapter().getItemCount());
        assertEquals("Cell Biology", text(row(cards, 0), R.id.quizTitle));
        assertEquals("World Rivers", text(row(cards, 1), R.id.quizTitle));

        ViewCourseActivity course = openFirstCourse(dashboard);
        assertEquals("Cell Biology", course.getSupportActionBar().getTitle().toString());
        RecyclerView lessons = course.findViewById(R.id.recyclerView);
        String[] names = {"The cell", "Cell division", "Review"};
        // With the unpaid preferences that reset() leaves, only the first lesson is unlocked.
        String[] states = {"Unlocked", "Locked", "Locked"};
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], text(row(lessons, i), R.id.titleTV));
            assertEquals(states[i], text(row(lessons, i), R.id.subTitleTV));
        }
        // Tapping a locked lesson shows the upgrade message and must start no activity.
        row(lessons, 2).performClick();
        assertEquals(dashboard.getString(R.string.upgrade_to_a_professional_account_to_access_all_language_courses),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(course).getNextStartedActivity());

        // The support action bar is found through appcompat's action_bar id so that its menu can
        // be inspected.
        Toolbar bar = course.findViewById(androidx.appcompat.R.id.action_bar);
        assertTrue(bar.getMenu().findItem(R.id.action_credits).isVisible());
        shadowOf(course).clickMenuItem(R.id.action_credits);
        Dialog credits = ShadowDialog.getLatestDialog();
        assertTrue(text(credits.getWindow().getDecorView(), android.R.id.message).contains("CC BY 4.0"));
    }

    @Test
    public void aCourseThatCannotBeFetchedIsReported() throws Exception {
        CourseDashboardActivity dashboard = onlineTab();
        // Stopping the server after the cards have loaded makes only the card tap's fetch fail.
        BackendServer.stop();
        try {
            row((RecyclerView) dashboard.findViewById(R.id.publicCoursesGridView), 0)
                    .findViewById(R.id.courseLL).performClick();
            waitFor(() -> ShadowDialog.getLatestDialog() != null);
        } finally {
            // Restarted in finally so that later tests still reach the server even when the wait
            // fails.
            BackendServer.start();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Course Unavailable", text(dialog.getWindow().getDecorView(), androidx.appcompat.R.id.alertTitle));
        dialog.dismiss();
        // Idling runs whatever the dismissal queued, and none of it may start an activity.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(dashboard).getNextStartedActivity());
    }

    @Test
    public void anOpenLessonShowsItsBlocksPlaysItsVideoAndItsQuiz() throws Exception {
        ViewCourseActivity course = openFirstCourse(onlineTab());
        row((RecyclerView) course.findViewById(R.id.recyclerView), 0).performClick();
        Intent open = waitForNext(course);
        assertEquals(ViewLessonActivity.class.getName(), open.getComponent().getClassName());
        // The started intent carries the first lesson's model under "lessonModel", identified here
        // by its slug.
        assertEquals("the-cell", ((Lesson) open.getSerializableExtra("lessonModel")).slug);
        ViewLessonActivity lesson = Robolectric.buildActivity(ViewLessonActivity.class, open).setup().get();
        // A lesson opened from a course hides the FAB.
        assertEquals(View.GONE, lesson.findViewById(R.id.fab).getVisibility());

        RecyclerView blocks = lesson.findViewById(R.id.recyclerView);
        assertTrue(text(row(blocks, 0), R.id.htmlContentTV).startsWith("The cell"));
        View video = row(blocks, 1);
        // Drains queued main-looper work before the video row's hidden text view is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, video.findViewById(R.id.htmlContentTV).getVisibility());
        video.findViewById(R.id.cardView).performClick();
        // The played link carries the block's video id, cellvideo01.
        assertTrue(shadowOf(lesson).getNextStartedActivity().getDataString().contains("v=cellvideo01"));

        View quiz = row(blocks, 2);
        assertEquals("Cells", text(quiz, R.id.quizTitle));
        quiz.findViewById(R.id.cardView).performClick();
        Dialog play = ShadowDialog.getLatestDialog();
        assertEquals("Cells", text(play.getWindow().getDecorView(), R.id.resourceName));
        play.findViewById(R.id.playBtn).performClick();
        Intent players = waitForNext(lesson);
        assertEquals(PlayersActivity.class.getName(), players.getComponent().getClassName());
        // Play fetches the quiz and passes it to PlayersActivity under "mOnlineQuizModel"; a
        // non-empty question list shows the full quiz arrived.
        Quiz fetched = (Quiz) players.getSerializableExtra("mOnlineQuizModel");
        assertFalse(fetched.questions.isEmpty());
    }

    static Block block(String html, String videoUri) {
        // Sets only the text and video fields, leaving the rest of the block at its defaults.
        Block block = new Block();
        block.htmlContent = html;
        block.videoUri = videoUri;
        return block;
    }

    /** Opens a lesson as a fetched one opens, from its model. */
    static ViewLessonActivity openLesson(Block... blocks) {
        Lesson lesson = new Lesson();
        lesson.name = "Rivers";
        lesson.blocks = blocks;
        // Uses the same "lessonModel" extra that the course screen sends, so the lesson screen
        // reads the model as it would for a fetched lesson.
        return Robolectric.buildActivity(ViewLessonActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ViewLessonActivity.class).putExtra("lessonModel", lesson)).setup().get();
    }

    @Test
    public void aLessonVideoLinkPlaysByItsIdAlone() {
        // Row 1's link also carries t=42s; row 2's link has an empty id and is bound but never
        // clicked.
        ViewLessonActivity lesson = openLesson(block("Rivers", null),
                block(null, "https://www.youtube.com/watch?v=river01&t=42s"),
                block(null, "https://www.youtube.com/watch?v="), block("The end.", null));
        row((RecyclerView) lesson.findViewById(R.id.recyclerView), 1).findViewById(R.id.cardView).performClick();
        // The played link keeps only v=river01, and the original t=42s becomes t=0.
        assertEquals("https://www.youtube.com/watch?v=river01&t=0", shadowOf(lesson).getNextStartedActivity().getDataString());
    }

    @Test
    public void aVideoRowReusedForTextShowsTheTextAndPlaysNothing() {
        ViewLessonActivity lesson = openLesson(block("Rivers", null),
                block(null, "https://www.youtube.com/watch?v=river01"), block("The Nile", null), block("The end.", null));
        // What the list does with a row scrolled away: the video row's holder is bound to a text row.
        RecyclerView list = lesson.findViewById(R.id.recyclerView);
        RecyclerView.Adapter adapter = list.getAdapter();
        // Creates a holder of the video row's type, then binds it to the video at position 1 and
        // afterwards to the text at position 2.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(1));
        adapter.bindViewHolder(holder, 1);
        adapter.bindViewHolder(holder, 2);
        // Drains any work queued by the two bindings before the holder's views are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.htmlContentTV).getVisibility());
        assertEquals("The Nile", text(holder.itemView, R.id.htmlContentTV));
        holder.itemView.findViewById(R.id.cardView).performClick();
        // No activity starts, so nothing from the video binding acts on the click after the holder
        // is rebound to text.
        assertNull(shadowOf(lesson).getNextStartedActivity());
    }
}
