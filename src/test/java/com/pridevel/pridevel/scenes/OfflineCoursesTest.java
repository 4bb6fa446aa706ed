/*
 * Tests the course, lesson and block screens against the local database. Static helpers insert
 * rows directly through a DatabaseHelper and read one column back as a "|"-joined string in _id
 * order. Another helper opens the next screen from the intent the previous one started. Screens
 * receive a row's id as a string extra under the indexTag resource key, built by byId. Each test
 * seeds rows, drives a screen through clicks, menu items and dialogs, then compares the tables and
 * the shown rows.
 */
package com.pridevel.pridevel.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.pridevel.pridevel.courses.OnlineCoursesTest.text;

import ac.topgrade.android.course.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pridevel.pridevel.courses.OnlineCoursesTest;
import com.pridevel.pridevel.database.QuizEntryStore;
import com.pridevel.pridevel.database2.DatabaseHelper;
import com.pridevel.pridevel.mainMenu.CourseDashboardActivity;
import com.pridevel.pridevel.sceneMakeQuiz.NewQuizActivity;
import com.pridevel.pridevel.sceneMakeQuiz.QuizSelectedActivity;
import com.pridevel.pridevel.scenePlay.PlayersActivity;
import com.pridevel.pridevel.scenes.blocks.ViewLessonActivity;
import com.pridevel.pridevel.scenes.lessons.NewLessonActivity;
import com.pridevel.pridevel.scenes.lessons.ViewCourseActivity;
import com.pridevel.pridevel.scenes.mainMenu.myCourses.NewCourseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Courses, lessons and blocks built on the device, driven through their screens.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineCoursesTest {

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Each call builds a new DatabaseHelper and asks it for a writable database.
     */
    static SQLiteDatabase db() {
        return new DatabaseHelper(app()).getWritableDatabase();
    }

    /** Inserts a row from column/value pairs and returns its _id. */
    static String insert(String table, Object... pairs) {
        ContentValues values = new ContentValues();
        // The pairs alternate column name and value, and every value is stored as its
        // String.valueOf text, e.g. order 0 becomes "0". An odd number of arguments throws on the
        // missing value.
        for (int i = 0; i < pairs.length; i += 2) values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        // insertOrThrow throws instead of returning -1 when the insert fails, so a bad seed row
        // fails the test at once.
        return String.valueOf(db().insertOrThrow(table, null, values));
    }

    /** The given column of every row of the table, in _id order. */
    static String rows(String table, String column) {
        // An empty table gives "", and three rows with orders 0, 1 and 2 give "0|1|2".
        StringBuilder text = new StringBuilder();
        try (Cursor c = db().query(table, new String[]{column}, null, null, null, null, "_id")) {
            while (c.moveToNext()) text.append(text.length() > 0 ? "|" : "").append(c.getString(0));
        }
        return text.toString();
    }

    static <T extends Activity> T next(Activity from, Class<T> expected) {
        // getNextStartedActivity takes the intent off the shadow's queue, so successive calls
        // return successive starts.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails fast if the previous screen started something other than the expected screen.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    static Intent byId(Class<?> screen, String id) {
        // The id is passed as a String extra, matching what the screens read under the indexTag
        // key.
        return new Intent(app(), screen).putExtra(app().getString(R.string.indexTag), id);
    }

    /** The view shown for an adapter position, after a layout pass. */
    static View row(Activity activity, int position) {
        // Delegates to the shared RecyclerView helper, which returns the view at that adapter
        // position after a layout pass.
        return OnlineCoursesTest.row((RecyclerView) activity.findViewById(R.id.recyclerView), position);
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Fills the shared name-then-category form of NewCourseActivity / NewLessonActivity. */
    static void submitName(Activity form, String name) {
        // Types into the decor view, so it also works when the field is not directly under the
        // content view.
        type(form.getWindow().getDecorView(), R.id.quizTitleField, name);
        // With an empty name this click keeps the form open and shows the label row, as the first
        // test checks.
        form.findViewById(R.id.fab_new_quiz).performClick();
    }

    static void pickFirstCategory(Activity form) {
        ListView categories = form.findViewById(R.id.newQuizCategoriesListView);
        // Clicks position 0 with id 0; on the course form this finishes the form and saves the
        // row.
        categories.performItemClick(categories.getAdapter().getView(0, null, categories), 0, 0);
    }

    static String course(String name) {
        // Seeds a course in the Biology category.
        return insert("courseTable", "course_name", name, "course_category_name", "Biology");
    }

    static String lesson(String courseId, String name, int order) {
        return insert("lessonTable", "lesson_name", name, "lesson_order", order, "lesson_corresponding_course", courseId);
    }

    static String quiz(String title) {
        // saveEntry returns no id here, so the newest entry is found as the largest _id; this
        // relies on each new entry getting a larger _id.
        QuizEntryStore.saveEntry(title, "Geography", true, -2);
        try (Cursor c = db().rawQuery("SELECT max(_id) FROM entry", null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    /**
     * Returns the latest dialog shown, which is the one the click opened if it opened any.
     */
    static Dialog clickFor(View button) {
        button.performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void createdCourseShowsOnTheOfflineTabAndOpens() {
        ActivityController<CourseDashboardActivity> dashboard =
                Robolectric.buildActivity(CourseDashboardActivity.class).setup();
        dashboard.get().findViewById(R.id.fab).performClick();
        NewCourseActivity form = next(dashboard.get(), NewCourseActivity.class);

        // An empty name is rejected: the label row becomes visible and nothing is stored.
        submitName(form, "");
        assertEquals(View.VISIBLE, form.findViewById(R.id.enterQuizLabelRow).getVisibility());
        submitName(form, "Cell biology");
        pickFirstCategory(form);
        assertTrue(form.isFinishing());
        assertEquals("Cell biology", rows("courseTable", "course_name"));

        // Pausing and resuming the dashboard reloads the grid, so the new course appears.
        dashboard.pause().resume();
        GridView grid = dashboard.get().findViewById(R.id.my_courses_grid_view);
        View card = grid.getAdapter().getView(0, null, grid);
        assertEquals("Cell biology", text(card, R.id.quizTitle));
        // A course with no lessons shows "0 Lessons".
        assertEquals("0 Lessons", text(card, R.id.quizSubTitle));
        card.performClick();
        Intent open = shadowOf(dashboard.get()).getNextStartedActivity();
        assertEquals(ViewCourseActivity.class.getName(), open.getComponent().getClassName());
        // The card opens the course with its _id as the extra.
        assertEquals(rows("courseTable", "_id"), open.getStringExtra(app().getString(R.string.indexTag)));
    }

    @Test
    public void editingACourseUpdatesItsRow() {
        String id = course("Algebra");
        ActivityController<ViewCourseActivity> screen = Robolectric.buildActivity(ViewCourseActivity.class,
                byId(ViewCourseActivity.class, id)).setup();
        shadowOf(screen.get()).clickMenuItem(R.id.action_edit);
        NewCourseActivity form = next(screen.get(), NewCourseActivity.class);
        // The edit form opens filled with the current name.
        assertEquals("Algebra", text(form.getWindow().getDecorView(), R.id.quizTitleField));

        submitName(form, "Linear algebra");
        pickFirstCategory(form);
        assertEquals("Linear algebra", rows("courseTable", "course_name"));
        screen.pause().resume();
        // The title bar is refreshed from the database on resume.
        assertEquals("Linear algebra", screen.get().getSupportActionBar().getTitle().toString());
    }

    @Test
    public void deletingACourseTakesItsLessonsAndBlocks() {
        String courseId = course("Chemistry");
        String kept = course("Physics");
        String lessonId = lesson(courseId, "Atoms", 0);
        lesson(kept, "Forces", 0);
        insert("blockTable", "block_html_content", "Atoms are small.", "block_corresponding_lesson", lessonId);

        ViewCourseActivity screen = Robolectric.buildActivity(ViewCourseActivity.class,
                byId(ViewCourseActivity.class, courseId)).setup().get();
        shadowOf(screen).clickMenuItem(R.id.action_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(screen.isFinishing());
        assertEquals("Physics", rows("courseTable", "course_name"));
        assertEquals("Forces", rows("lessonTable", "lesson_name"));
        // "" means the block table is empty: the lesson's block went with its course.
        assertEquals("", rows("blockTable", "_id"));
    }

    @Test
    public void addedLessonsGoLastAndShowInOrder() {
        String courseId = course("Biology");
        // One lesson already exists at order 0, so the added lessons should get orders 1 and 2.
        lesson(courseId, "Cells", 0);
        ActivityController<ViewCourseActivity> screen = Robolectric.buildActivity(ViewCourseActivity.class,
                byId(ViewCourseActivity.class, courseId)).setup();
        for (String name : new String[]{"Tissues", "Organs"}) {
            screen.get().findViewById(R.id.fab).performClick();
            NewLessonActivity form = next(screen.get(), NewLessonActivity.class);
            submitName(form, name);
            // The lesson form finishes on the name alone; it has no category step here.
            assertTrue(form.isFinishing());
        }
        assertEquals("0|1|2", rows("lessonTable", "lesson_order"));
        assertEquals(courseId + "|" + courseId + "|" + courseId, rows("lessonTable", "lesson_corresponding_course"));

        screen.pause().resume();
        View third = row(screen.get(), 2);
        assertEquals("Organs", text(third, R.id.titleTV));
        // Orders are shown counting from one: stored order 2 shows as "3".
        assertEquals("3", text(third, R.id.lessonOrderTV));
        third.performClick();
        Intent open = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(ViewLessonActivity.class.getName(), open.getComponent().getClassName());
        // The third lesson's _id is passed to the lesson screen.
        assertEquals(rows("lessonTable", "_id").split("\\|")[2], open.getStringExtra(app().getString(R.string.indexTag)));
    }

    @Test
    public void renamingALessonUpdatesItInPlace() {
        String courseId = course("Biology");
        String lessonId = lesson(courseId, "Cels", 0);
        ActivityController<ViewLessonActivity> screen = Robolectric.buildActivity(ViewLessonActivity.class,
                byId(ViewLessonActivity.class, lessonId)).setup();
        shadowOf(screen.get()).clickMenuItem(R.id.action_edit);
        NewLessonActivity form = next(screen.get(), NewLessonActivity.class);
        assertEquals("Cels", text(form.getWindow().getDecorView(), R.id.quizTitleField));
        submitName(form, "Cells");

        // The single _id is unchanged, so the rename updates the row instead of inserting a new
        // one.
        assertEquals(lessonId, rows("lessonTable", "_id"));
        assertEquals("Cells", rows("lessonTable", "lesson_name"));
        assertEquals(courseId, rows("lessonTable", "lesson_corresponding_course"));
        screen.pause().resume();
        assertEquals("Cells", screen.get().getSupportActionBar().getTitle().toString());
    }

    @Test
    public void deletingALessonTakesItsBlocks() {
        String courseId = course("Biology");
        String lessonId = lesson(courseId, "Cells", 0);
        insert("blockTable", "block_html_content", "Cells divide.", "block_corresponding_lesson", lessonId);
        ViewLessonActivity screen = Robolectric.buildActivity(ViewLessonActivity.class,
                byId(ViewLessonActivity.class, lessonId)).setup().get();
        shadowOf(screen).clickMenuItem(R.id.action_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(screen.isFinishing());
        // Deleting the lesson removes its block, but its course stays.
        assertEquals("", rows("lessonTable", "_id"));
        assertEquals("", rows("blockTable", "_id"));
        assertEquals("Biology", rows("courseTable", "course_name"));
    }

    @Test
    public void lessonShowsTextVideoAndQuizBlocks() {
        String lessonId = lesson(course("Geography"), "Europe", 0);
        String quizId = quiz("Capitals");
        insert("questionTable", "question_title", "Capital of France?", "question_corresponding_quiz", quizId);
        // Block type follows which column is set: HTML content, a video id, or a resource id.
        insert("blockTable", "block_html_content", "<b>Europe</b> has many countries.", "block_order", 0, "block_corresponding_lesson", lessonId);
        insert("blockTable", "block_video_url", "dQw4w9WgXcQ", "block_order", 1, "block_corresponding_lesson", lessonId);
        insert("blockTable", "block_corresponding_resource", quizId, "block_order", 2, "block_corresponding_lesson", lessonId);

        ViewLessonActivity screen = Robolectric.buildActivity(ViewLessonActivity.class,
                byId(ViewLessonActivity.class, lessonId)).setup().get();
        assertEquals("<b>Europe</b> has many countries.", text(row(screen, 0), R.id.htmlContentTV));
        View video = row(screen, 1);
        // Idles before checking the thumbnail, so the video row's queued work has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, video.findViewById(R.id.youTubeThumbnailView).getVisibility());
        assertEquals(View.GONE, video.findViewById(R.id.htmlContentTV).getVisibility());
        View quiz = row(screen, 2);
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.quizRowLL).getVisibility());
        assertEquals("Capitals", text(quiz, R.id.quizTitle));
        // A quiz block shows the quiz's title and a duration subtitle.
        assertEquals("5 minutes", text(quiz, R.id.quizSubTitle));
    }

    @Test
    public void addedBlocksAreSavedToTheLessonInOrder() {
        String lessonId = lesson(course("Geography"), "Europe", 0);
        // A quiz made earlier from the quiz home's add button.
        NewQuizActivity home = Robolectric.buildActivity(NewQuizActivity.class, new Intent()).setup().get();
        submitName(home, "Rivers");
        pickFirstCategory(home);
        // Idles a minute of looper time so delayed work from making the quiz has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        ViewLessonActivity screen = Robolectric.buildActivity(ViewLessonActivity.class,
                byId(ViewLessonActivity.class, lessonId)).setup().get();

        // Each block is added through its own dialog opened from the add button.
        Dialog dialog = clickFor(screen.findViewById(R.id.fab));
        dialog.findViewById(R.id.addTextBtn).performClick();
        type(dialog.getWindow().getDecorView(), R.id.contentTextView, "Europe has many countries.");
        dialog.findViewById(R.id.doneBtn).performClick();

        dialog = clickFor(screen.findViewById(R.id.fab));
        dialog.findViewById(R.id.addVideoBtn).performClick();
        type(dialog.getWindow().getDecorView(), R.id.youtubeVideoIdEditText, "dQw4w9WgXcQ");
        dialog.findViewById(R.id.doneBtn).performClick();

        // A quiz made from inside the dialog comes back through ViewLessonActivity's result forwarding,
        // listed first and picked, untouched, for the new block.
        dialog = clickFor(screen.findViewById(R.id.fab));
        dialog.findViewById(R.id.addResourceBtn).performClick();
        dialog.findViewById(R.id.createQuizBtn).performClick();
        Intent makeQuiz = shadowOf(screen).getNextStartedActivity();
        NewQuizActivity maker = Robolectric.buildActivity(NewQuizActivity.class, makeQuiz).setup().get();
        submitName(maker, "Capitals");
        pickFirstCategory(maker);
        // A cancelled result with no data is enough: the dialog still relists the quizzes.
        shadowOf(screen).receiveResult(makeQuiz, Activity.RESULT_CANCELED, null);
        // Both quizzes are listed, so the one made inside the dialog was picked up.
        assertEquals(2, ((ListView) dialog.findViewById(R.id.existingResourcesLV)).getCount());
        dialog.findViewById(R.id.doneBtn).performClick();

        // Three blocks were saved to this lesson, with orders 0, 1 and 2 in the order they were
        // added.
        assertEquals(lessonId + "|" + lessonId + "|" + lessonId, rows("blockTable", "block_corresponding_lesson"));
        assertEquals("0|1|2", rows("blockTable", "block_order"));
        assertEquals("dQw4w9WgXcQ", rows("blockTable", "block_video_url").split("\\|")[1]);
        // The resource block points at the second entry row, the quiz made inside the dialog.
        assertEquals(rows("entry", "_id").split("\\|")[1], rows("blockTable", "block_corresponding_resource").split("\\|")[2]);
        assertEquals(3, ((RecyclerView) screen.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void blocksAreEditedPlayedSwitchedAndDeleted() {
        String lessonId = lesson(course("Geography"), "Europe", 0);
        String quizId = quiz("Capitals");
        // A second quiz exists, so there is another quiz the switch could pick.
        quiz("Rivers");
        insert("questionTable", "question_title", "Capital of France?", "question_corresponding_quiz", quizId);
        String textId = insert("blockTable", "block_html_content", "Europ", "block_order", 0, "block_corresponding_lesson", lessonId);
        insert("blockTable", "block_corresponding_resource", quizId, "block_order", 1, "block_corresponding_lesson", lessonId);
        ViewLessonActivity screen = Robolectric.buildActivity(ViewLessonActivity.class,
                byId(ViewLessonActivity.class, lessonId)).setup().get();

        // Clicking a block's card opens its action dialog.
        Dialog dialog = clickFor(row(screen, 0).findViewById(R.id.cardView));
        dialog.findViewById(R.id.editBtn).performClick();
        assertEquals("Europ", text(dialog.getWindow().getDecorView(), R.id.contentTextView));
        type(dialog.getWindow().getDecorView(), R.id.contentTextView, "Europe");
        dialog.findViewById(R.id.doneBtn).performClick();
        // The edited text block keeps its _id, so editing updates in place.
        assertEquals(textId, rows("blockTable", "_id").split("\\|")[0]);
        assertEquals("Europe", text(row(screen, 0), R.id.htmlContentTV));

        dialog = clickFor(row(screen, 1).findViewById(R.id.cardView));
        dialog.findViewById(R.id.playBtn).performClick();
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(PlayersActivity.class.getName(), play.getComponent().getClassName());
        // Play opens the players screen with the quiz id as an int extra.
        assertEquals(Integer.parseInt(quizId), play.getIntExtra("dBRowSelected", -1));

        dialog = clickFor(row(screen, 1).findViewById(R.id.cardView));
        dialog.findViewById(R.id.editBtn).performClick();
        // Editing a quiz block opens the quiz editor screen rather than an in-dialog form.
        assertEquals(QuizSelectedActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        dialog.findViewById(R.id.switchBtn).performClick();
        dialog.findViewById(R.id.doneBtn).performClick();
        // After switch and done, the block still points at the same quiz.
        assertEquals(quizId, rows("blockTable", "block_corresponding_resource").split("\\|")[1]);

        dialog = clickFor(row(screen, 1).findViewById(R.id.cardView));
        dialog.findViewById(R.id.deleteBtn).performClick();
        // Delete acts at once, leaving only the text block in the table and in the list.
        assertEquals(textId, rows("blockTable", "_id"));
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }
}
