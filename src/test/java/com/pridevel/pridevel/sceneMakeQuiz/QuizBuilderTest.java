/*
 * Robolectric tests that drive the quiz builder's screens through the QuizScreens helpers, then
 * check list rows, dialogs, started intents and rows read straight from the app's database. Most
 * tests first make a quiz through NewQuizActivity with newQuiz, then open it, add ordering
 * questions through the question editor, and check how the quiz screen, home screen or upload list
 * reflect the change. The asserts expect the entry, questionTable and answerTable tables to start
 * each test empty. Every screen started through the helpers is destroyed after each test, and the
 * backend is started once for the whole class.
 */
package com.pridevel.pridevel.sceneMakeQuiz;

import static com.pridevel.pridevel.sceneMakeQuiz.QuizScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ac.topgrade.android.course.R;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pridevel.pridevel.sceneMainMenu.MainMenuActivity;
import com.pridevel.pridevel.sceneOnlineResources.OnlineResourcesActivity;
import com.pridevel.pridevel.scenePlay.PlayersActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class QuizBuilderTest {

    @BeforeClass
    public static void startBackend() throws IOException {
        BackendServer.start();
    }

    /**
     * Runs after every test, failing ones included, so that screens registered with a static
     * registry unregister before the next test.
     */
    @After
    public void leaveScreens() {
        closeScreens();
    }

    @Test
    public void homeListsQuizzesAndDecksAndARowOffersEditAndPlay() {
        // newQuiz saves with category row 0 and returns the _id it finds by title.
        int quiz = newQuiz("Cells");
        // A lesson block's "new flashcards" button opens the same screen for a deck.
        fillNewQuiz(new Intent().putExtra("isQuiz", false), "Verbs", 6);

        MainMenuActivity home = start(MainMenuActivity.class, new Intent());
        ListView list = home.findViewById(R.id.lvItems);
        // Compared as sets because the home list's order is not part of this test.
        assertEquals(new HashSet<>(Arrays.asList("Cells", "Verbs")), new HashSet<>(listedTitles(list)));
        int deckRow = listedTitles(list).indexOf("Verbs");
        // The row view is built fresh from the adapter, so its colour is whatever the adapter
        // gives a deck row.
        TextView deckTitle = list.getAdapter().getView(deckRow, null, list).findViewById(R.id.quizTitle);
        assertEquals(home.getResources().getColor(R.color.flashcardGreen), deckTitle.getCurrentTextColor());

        int quizRow = listedTitles(list).indexOf("Cells");
        clickRow(list, quizRow);
        // On the row's dialog the second button is Edit, which starts the quiz screen.
        clickDialogButton(android.R.id.button2);
        QuizSelectedActivity quizScreen = startNext(home, QuizSelectedActivity.class);
        addOrderingQuestion(quizScreen, "Order the phases", "Prophase");

        clickRow(list, quizRow);
        // The third button is Play, which starts PlayersActivity with the quiz _id; the default -1
        // would show a missing extra.
        clickDialogButton(android.R.id.button3);
        Intent play = shadowOf(home).getNextStartedActivity();
        assertEquals(PlayersActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(quiz, play.getIntExtra("dBRowSelected", -1));
    }

    @Test
    public void newQuizRefusesAnEmptyTitleThenSavesTitleAndCategory() {
        MainMenuActivity home = start(MainMenuActivity.class, new Intent());
        home.findViewById(R.id.fab_new_quiz).performClick();
        NewQuizActivity screen = startNext(home, NewQuizActivity.class);

        // With the title still empty, the FAB only shows the toast and keeps the category row
        // hidden.
        screen.findViewById(R.id.fab_new_quiz).performClick();
        assertEquals(screen.getString(R.string.you_did_not_enter_a_quiz_title_root), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.selectQuizLabelRow).getVisibility());

        setText(screen, R.id.quizTitleField, "Cells");
        screen.findViewById(R.id.fab_new_quiz).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.selectQuizLabelRow).getVisibility());
        // An accepted title shows the categories, but nothing is stored until one is picked.
        assertEquals(Collections.emptyList(), rows("SELECT * FROM entry"));
        // Row 1 stores Chemistry; quiz_is_quiz reads back as "1" because rows uses getString.
        clickRow(screen.findViewById(R.id.newQuizCategoriesListView), 1);

        assertTrue(screen.isFinishing());
        assertEquals(Arrays.asList("Cells|Chemistry|1"), rows("SELECT title, category, quiz_is_quiz FROM entry"));
        home = start(MainMenuActivity.class, new Intent());
        assertEquals(Arrays.asList("Cells"), listedTitles(home.findViewById(R.id.lvItems)));
    }

    @Test
    public void editingAQuizKeepsItsRowAndDeletingItTakesItsQuestionsAndAnswers() {
        int quiz = newQuiz("Cells");
        QuizSelectedActivity quizScreen = openQuiz(quiz);
        addOrderingQuestion(quizScreen, "Order the phases", "Prophase");

        // Edit starts NewQuizActivity with quizUnderEditing set to the quiz _id, and -2 stands for
        // a missing extra.
        shadowOf(quizScreen).clickMenuItem(R.id.action_edit);
        Intent edit = shadowOf(quizScreen).peekNextStartedActivity();
        assertEquals(quiz, edit.getIntExtra("quizUnderEditing", -2));
        NewQuizActivity editScreen = startNext(quizScreen, NewQuizActivity.class);
        assertEquals("Cells", ((TextView) editScreen.findViewById(R.id.quizTitleField)).getText().toString());
        fillNewQuiz(edit, "Cell biology", 0);
        // One row with the same _id shows that editing updates the quiz rather than adding one;
        // row 0 gives Biology.
        assertEquals(Arrays.asList(quiz + "|Cell biology|Biology|1"), rows("SELECT _id, title, category, quiz_is_quiz FROM entry"));

        shadowOf(quizScreen).clickMenuItem(R.id.action_delete);
        // The delete dialog's first button confirms; the quiz's questions and answers go with it.
        clickDialogButton(android.R.id.button1);
        assertTrue(quizScreen.isFinishing());
        assertEquals(Collections.emptyList(), rows("SELECT * FROM entry"));
        assertEquals(Collections.emptyList(), rows("SELECT * FROM questionTable"));
        assertEquals(Collections.emptyList(), rows("SELECT * FROM answerTable"));
    }

    @Test
    public void quizScreenListsQuestionsInTheStoredSortOrderAndSharesOnline() {
        int quiz = newQuiz("Cells");
        QuizSelectedActivity quizScreen = openQuiz(quiz);
        assertEquals(View.VISIBLE, quizScreen.findViewById(R.id.noQuizzesWarningText).getVisibility());
        addOrderingQuestion(quizScreen, "Why", "Because");
        addOrderingQuestion(quizScreen, "Apple", "Pip");

        // Reopened so that the list is read back from the database, not kept from the screen that
        // added the questions.
        quizScreen = openQuiz(quiz);
        assertEquals(Arrays.asList("Why", "Apple"), listedTitles(quizScreen.findViewById(R.id.lvItems)));
        shadowOf(quizScreen).clickMenuItem(R.id.action_sort_title);
        assertEquals(Arrays.asList("Apple", "Why"), listedTitles(quizScreen.findViewById(R.id.lvItems)));
        // The title sort outlives a reopen, so the chosen order is stored.
        quizScreen = openQuiz(quiz);
        assertEquals(Arrays.asList("Apple", "Why"), listedTitles(quizScreen.findViewById(R.id.lvItems)));

        shadowOf(quizScreen).clickMenuItem(R.id.action_share);
        clickDialogButton(android.R.id.button1);
        Intent online = shadowOf(quizScreen).getNextStartedActivity();
        assertEquals(OnlineResourcesActivity.class.getName(), online.getComponent().getClassName());
    }

    @Test
    public void deletingAQuestionRemovesItAndItsAnswersOnly() {
        QuizSelectedActivity quizScreen = openQuiz(newQuiz("Cells"));
        addOrderingQuestion(quizScreen, "Why", "Because");
        addOrderingQuestion(quizScreen, "Apple", "Pip");
        quizScreen = openQuiz(Integer.parseInt(rows("SELECT _id FROM entry").get(0)));
        ListView list = quizScreen.findViewById(R.id.lvItems);

        // Adapter position is one past the listedTitles index because row 0 is a header without
        // quizTitle: "Why" at index 0 is clicked as row 1.
        clickRow(list, 1 + listedTitles(list).indexOf("Why"));
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Why", shadowOf(choice).getTitle().toString());
        // Two taps in a row: one on the dialog titled with the question, then one on the dialog
        // that tap shows.
        clickDialogButton(android.R.id.button1);
        clickDialogButton(android.R.id.button1);

        // The list already on screen is redrawn without reopening the quiz.
        assertEquals(Arrays.asList("Apple"), listedTitles(list));
        assertEquals(Arrays.asList("Apple"), rows("SELECT question_title FROM questionTable"));
        assertEquals(Arrays.asList("Pip"), rows("SELECT answer_text FROM answerTable"));
    }

    @Test
    public void savingAQuizRedrawsTheUploadListRegisteredForIt() {
        newQuiz("Cells");
        // Started through start, so it is destroyed after the test and leaves any registry it
        // joined.
        ListView uploads = start(OnlineResourcesActivity.class, new Intent()).findViewById(R.id.lvItems);
        assertEquals(Arrays.asList("Cells"), listedTitles(uploads));

        // The upload list already shown picks up a quiz saved later, with no restart.
        newQuiz("Verbs");
        assertEquals(new HashSet<>(Arrays.asList("Cells", "Verbs")), new HashSet<>(listedTitles(uploads)));
    }

    @Test
    public void returningToHomeClosesTheQuizListItLeft() {
        newQuiz("Cells");
        // Built directly rather than through start, so its own teardown is done by hand at the
        // end.
        ActivityController<MainMenuActivity> home = Robolectric.buildActivity(MainMenuActivity.class).setup();
        ListView list = home.get().findViewById(R.id.lvItems);
        Cursor shown = ((CursorAdapter) list.getAdapter()).getCursor();
        // A full leave-and-return cycle; the cursor shown before must be closed and the list
        // filled again.
        home.pause().stop().restart().start().resume();
        assertTrue(shown.isClosed());
        assertEquals(Arrays.asList("Cells"), listedTitles(list));
        home.pause().stop().destroy();
    }

    @Test
    public void quizScreenKeepsItsTopSpacerAboveTheQuestions() {
        int quiz = newQuiz("Cells");
        addOrderingQuestion(openQuiz(quiz), "Why", "Because");
        ListView list = openQuiz(quiz).findViewById(R.id.lvItems);
        // Lets layout run so that child positions are set before they are read.
        idle();
        // The first child sits at the list's top edge, so the list is not scrolled past its
        // leading row.
        assertEquals(0, list.getChildAt(0).getTop());
    }
}
