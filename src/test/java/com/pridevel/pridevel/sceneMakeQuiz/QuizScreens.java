package com.pridevel.pridevel.sceneMakeQuiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ac.topgrade.android.course.R;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pridevel.pridevel.application.MainApplication;
import com.pridevel.pridevel.sceneMakeQuestion.QuestionInputActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** Steps through the quiz builder's own screens, for the tests of sceneMakeQuiz and sceneMakeQuestion. */
public class QuizScreens {

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static final List<ActivityController<?>> screens = new ArrayList<>();

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** Leaves every screen a test started, so those that registered with a static registry unregister. */
    public static void closeScreens() {
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        screens.clear();
    }

    /** Starts the activity that `from` started last, which must be of class `type`. */
    public static <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return start(type, next);
    }

    /** NewQuizActivity as `start` opens it: title, the FAB, then the category row; the screen saves and closes. */
    public static void fillNewQuiz(Intent start, String title, int categoryRow) {
        NewQuizActivity screen = start(NewQuizActivity.class, start);
        EditText titleField = screen.findViewById(R.id.quizTitleField);
        titleField.setText(title);
        screen.findViewById(R.id.fab_new_quiz).performClick();
        clickRow(screen.findViewById(R.id.newQuizCategoriesListView), categoryRow);
        assertTrue(screen.isFinishing());
    }

    /** A quiz made from the home screen's FAB; returns its _id. */
    public static int newQuiz(String title) {
        fillNewQuiz(new Intent(), title, 0);
        return Integer.parseInt(rows("SELECT _id FROM entry WHERE title = ?", title).get(0));
    }

    /** The quiz screen as the home screen's Edit opens it. */
    public static QuizSelectedActivity openQuiz(int quizId) {
        return start(QuizSelectedActivity.class, new Intent().putExtra("dBRowSelected", quizId));
    }

    /** The quiz screen's add button and then a button of the question type dialog; returns the editor. */
    public static QuestionInputActivity addQuestion(QuizSelectedActivity quiz, int typeButton) {
        quiz.findViewById(R.id.fab_new_flashcard).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(typeButton).performClick();
        idle();
        return startNext(quiz, QuestionInputActivity.class);
    }

    /** An ordering question with one answer, saved through the editor. */
    public static void addOrderingQuestion(QuizSelectedActivity quiz, String title, String answer) {
        QuestionInputActivity editor = addQuestion(quiz, R.id.orderingTypeButton);
        setText(editor, R.id.questionTitleEditText, title);
        answerField(editor, 0).setText(answer);
        editor.findViewById(R.id.buttonSave).performClick();
        assertTrue(editor.isFinishing());
    }

    /** Taps a button (android.R.id.button1, 2 or 3) of the dialog shown last and lets its click run. */
    public static void clickDialogButton(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        idle();
    }

    public static void setText(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void clickRow(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
    }

    /** The text of each row's quizTitle, header and footer left out. */
    public static List<String> listedTitles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            TextView title = list.getAdapter().getView(i, null, list).findViewById(R.id.quizTitle);
            if (title != null) titles.add(title.getText().toString());
        }
        return titles;
    }

    /** The n-th (from 0) answer field of the editor, in screen order. */
    public static EditText answerField(Activity editor, int n) {
        List<View> found = new ArrayList<>();
        collect(editor.findViewById(R.id.myAnswersTableLayout), v -> v.getId() == R.id.answerEditText, found);
        return (EditText) found.get(n);
    }

    /** The n-th (from 0) view under root that is of `type` and shows `text` if that is not null. */
    public static <T extends View> T find(View root, Class<T> type, String text, int n) {
        List<View> found = new ArrayList<>();
        collect(root, v -> type.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString())), found);
        return type.cast(found.get(n));
    }

    private static void collect(View view, Predicate<View> wanted, List<View> found) {
        if (wanted.test(view)) found.add(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), wanted, found);
        }
    }

    /** Each row of the query as its columns joined with "|". */
    public static List<String> rows(String sql, String... args) {
        Cursor c = MainApplication.dataManager.getReadableDatabase().rawQuery(sql, args);
        List<String> out = new ArrayList<>();
        while (c.moveToNext()) {
            StringBuilder row = new StringBuilder();
            for (int i = 0; i < c.getColumnCount(); i++) {
                row.append(i == 0 ? "" : "|").append(c.getString(i));
            }
            out.add(row.toString());
        }
        c.close();
        return out;
    }
}
