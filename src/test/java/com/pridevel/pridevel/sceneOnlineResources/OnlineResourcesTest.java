/*
 * Exercises OnlineResourcesActivity under Robolectric against a backend started once for the
 * class: paging and searching the community list, the private list, downloading by tap or by share
 * link, uploading local quizzes, copying a share link, and the upgrade prompt shown without a
 * purchase. Each test resets the app process, awaits a guest token, and opens the activity with
 * showDownloadTab choosing its first tab. Data is seeded through ResourceRepository uploads,
 * QuizEntryStore, the quiz-maker screens from QuizScreens, or direct inserts into the local SQLite
 * tables. Results are checked by polling list adapters, dialogs and SQL counts with Await.until,
 * and a random tag in titles, emails and slugs separates this run's data.
 */
package com.pridevel.pridevel.sceneOnlineResources;

import static com.pridevel.pridevel.sceneMakeQuiz.QuizScreens.addQuestion;
import static com.pridevel.pridevel.sceneMakeQuiz.QuizScreens.answerField;
import static com.pridevel.pridevel.sceneMakeQuiz.QuizScreens.clickDialogButton;
import static com.pridevel.pridevel.sceneMakeQuiz.QuizScreens.closeScreens;
import static com.pridevel.pridevel.sceneMakeQuiz.QuizScreens.fillNewQuiz;
import static com.pridevel.pridevel.sceneMakeQuiz.QuizScreens.find;
import static com.pridevel.pridevel.sceneMakeQuiz.QuizScreens.listedTitles;
import static com.pridevel.pridevel.sceneMakeQuiz.QuizScreens.newQuiz;
import static com.pridevel.pridevel.sceneMakeQuiz.QuizScreens.openQuiz;
import static com.pridevel.pridevel.sceneMakeQuiz.QuizScreens.rows;
import static com.pridevel.pridevel.sceneMakeQuiz.QuizScreens.setText;
import static com.pridevel.pridevel.sceneMakeQuiz.QuizScreens.startNext;
import static com.pridevel.pridevel.sceneOnlineResources.OnlineTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import ac.topgrade.android.course.R;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.pridevel.pridevel.AppProcess;
import com.pridevel.pridevel.application.MainApplication;
import com.pridevel.pridevel.data.Await;
import com.pridevel.pridevel.database.QuizEntryStore;
import com.pridevel.pridevel.model.Quiz;
import com.pridevel.pridevel.model.QuizPage;
import com.pridevel.pridevel.network.media.MediaCallback;
import com.pridevel.pridevel.network.media.ResourceRepository;
import com.pridevel.pridevel.sceneMakeQuestion.QuestionInputActivity;
import com.pridevel.pridevel.sceneMakeQuiz.QuizSelectedActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class OnlineResourcesTest {

    private ActivityController<OnlineResourcesActivity> controller;
    /** Tells this test's accounts and quizzes apart from those that other tests left on the stand-in. */
    private final String tag = UUID.randomUUID().toString().substring(0, 8);

    /** Before any application starts: the app fetches its guest token at start. */
    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start();
    }

    @Before
    public void setUp() throws Exception {
        AppProcess.reset();
        // The reset comes first, so the guest token is awaited for the fresh process state.
        waitForGuestToken();
    }

    @After
    public void tearDown() {
        // closeScreens ends the quiz-maker screens that some tests open; controller stays null if
        // a test fails before calling open.
        closeScreens();
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private OnlineResourcesActivity open(boolean downloadTab) {
        // showDownloadTab picks the tab the activity starts on: true opens the community lists and
        // false opens the local list offered for upload.
        Intent intent = new Intent(context(), OnlineResourcesActivity.class).putExtra("showDownloadTab", downloadTab);
        controller = Robolectric.buildActivity(OnlineResourcesActivity.class, intent).setup();
        return controller.get();
    }

    /** Puts a quiz on the stand-in through the app's own upload call, as the current player. */
    private String upload(String quizJson, boolean isPublic) {
        // The JSON holds only the fields a test cares about, and Gson leaves every other field at
        // its default.
        Quiz quiz = new Gson().fromJson(quizJson, Quiz.class);
        // Gives the quiz a local id before the upload, as an entry from the local store would
        // have.
        quiz.localId = "0";
        // A one-element array lets the anonymous callback store its answer, and Await.until polls
        // it until the upload has replied.
        String[] id = new String[1];
        new ResourceRepository(context()).uploadResource(context(), quiz, isPublic, new MediaCallback() {
            @Override
            public void onResourceUploaded(Context context, int code, Quiz saved, String localId) {
                // Only the upload reply is used; saved.id is the id the backend gave the quiz.
                id[0] = saved.id;
            }

            @Override
            public void onResourceFetched(Context context, int code, Quiz quiz) {
            }

            @Override
            public void onPageLoaded(Context context, int code, QuizPage page, Boolean isPublic, View view) {
            }

            @Override
            public void onPageLoadStarted(Boolean isPublic, View view) {
            }
        });
        Await.until(() -> id[0] != null);
        return id[0];
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        // Only Quiz items count, and any other item the adapter returns is skipped.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Quiz) {
                titles.add(((Quiz) item).quizTitle);
            }
        }
        return titles;
    }

    /**
     * Scrolls to the list's end whenever no page is loading (the loading footer is gone), so that the
     * list asks for each next page, until the title is listed.
     */
    private static void scrollUntilListed(ListView list, String title) {
        Await.until(() -> {
            // The footer is checked on every poll, so each page that finishes loading triggers a
            // scroll to the last row and the list asks for the next page, until the title appears.
            if (list.getFooterViewsCount() == 0) {
                list.setSelection(list.getCount() - 1);
            }
            return titles(list).contains(title);
        });
    }

    /** Taps a row as the list does: with the row's view, as its adapter binds it. */
    private static View tapRow(ListView list, int position) {
        // A null convertView makes the adapter build a new row for that position.
        View row = list.getAdapter().getView(position, null, list);
        // Sends the row, its position and the adapter's id to the list's item-click listener.
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        return row;
    }

    private static void confirmLatestDialog(int button) {
        // Only the newest AlertDialog is reachable here, so a chain of dialogs is confirmed one
        // call at a time.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    private static int count(String sql, String... args) {
        // The query must give one row whose first column is a number, such as count(*);
        // try-with-resources closes the cursor.
        try (Cursor cursor = MainApplication.dataManager.getReadableDatabase().rawQuery(sql, args)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    /** Saves a quiz in the local store, as the quiz maker does, and returns its id. */
    private String newLocalQuiz(String category) {
        // Returns the id of the first row that getAllEntries yields, which callers take to be the
        // entry just saved.
        QuizEntryStore.saveEntry(tag + " local", category, true, -2);
        try (Cursor entries = QuizEntryStore.getAllEntries()) {
            entries.moveToFirst();
            return entries.getString(entries.getColumnIndex("_id"));
        }
    }

    /** The download-by-link dialog, opened from its button and given a link. */
    private AlertDialog downloadByLink(OnlineResourcesActivity activity, String link) {
        // The dialog is a DialogFragment tagged "dialog", added by a transaction that has to run
        // before the fragment can be found.
        activity.findViewById(R.id.downloadByLinkBtn).performClick();
        activity.getFragmentManager().executePendingTransactions();
        idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog")).getDialog();
        ((TextView) dialog.findViewById(R.id.sharableLinkET)).setText(link);
        // Returns right after the tap, so callers await the outcome on the dialog's own views.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    @Test
    public void browsesPagesSearchesAndShowsThePrivateList() {
        // Logged in, so the private upload belongs to this user and can appear in the private
        // list.
        register("Ada", tag + "@example.com", "secret1");
        // Twenty-one public quizzes fill more than two pages of ten, so quiz 21 is reached only by
        // paging.
        for (int i = 1; i <= 21; i++) {
            upload("{\"quizTitle\":\"" + tag + " quiz " + i + "\",\"category_id\":1}", true);
        }
        // A single private quiz, which must not appear in the community list.
        upload("{\"quizTitle\":\"" + tag + " mine\",\"category_id\":2}", false);

        OnlineResourcesActivity activity = open(true);
        ListView community = activity.findViewById(R.id.communityListView);
        // The last upload lies on the last page of ten (the third or a later one).
        scrollUntilListed(community, tag + " quiz 21");
        assertFalse(titles(community).contains(tag + " mine"));

        SearchView search = activity.findViewById(R.id.communityInputSearch);
        // Of quiz 1 to quiz 21, only 2, 20 and 21 contain the query text, so the search list holds
        // exactly three items; true submits the query.
        search.setQuery(tag + " quiz 2", true);
        Await.until(() -> titles(community).size() == 3);
        assertTrue(titles(community).containsAll(List.of(tag + " quiz 2", tag + " quiz 20", tag + " quiz 21")));

        // Switches the download tab to the current user's private list, which pages in the same
        // way.
        activity.findViewById(R.id.privateQuizzesButton).performClick();
        ListView mine = activity.findViewById(R.id.userListView);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.userLL).getVisibility());
        scrollUntilListed(mine, tag + " mine");
    }

    @Test
    public void downloadsAQuizWithItsQuestionsAndAnswers() {
        // Downloads need a purchase; without one the tap ends in the upgrade dialog, as
        // proJobsShowTheUpgradeDialogWithoutAPurchase checks.
        AppProcess.setPurchased(context());
        OnlineResourcesActivity activity = open(true);
        ListView community = activity.findViewById(R.id.communityListView);
        // No upload happens in this test, so the Cells quiz is one the backend already holds.
        Await.until(() -> titles(community).contains("Cells"));
        int position = titles(community).indexOf("Cells");
        // The online id is read before the tap so that the downloaded entry can be found in the
        // local store afterwards.
        String onlineId = ((Quiz) community.getAdapter().getItem(position)).id;

        tapRow(community, position);
        // Confirms the download prompt that the tap opened.
        confirmLatestDialog(DialogInterface.BUTTON_POSITIVE);
        Await.until(() -> QuizEntryStore.hasOnlineId(onlineId));

        // Joins the answers to their questions and to the entry stored for this online id and the
        // title Cells.
        String ofQuiz = " from answerTable a join questionTable q on a.answer_corresponding_question = q._id"
                + " join entry e on q.question_corresponding_quiz = e._id where e.quiz_online_id = ? and e.title = 'Cells'";
        // The downloaded Cells quiz must hold five answers, two of them marked true, and must be
        // stored under the Biology category.
        assertEquals(5, count("select count(*)" + ofQuiz, onlineId));
        assertEquals(2, count("select count(*)" + ofQuiz + " and a.answer_is_true_value = 1", onlineId));
        assertEquals(1, count("select count(*) from entry where category = 'Biology' and quiz_online_id = ?", onlineId));
        // Once the download has ended, the newest dialog shows its completion section.
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.completeLL).getVisibility());
    }

    /**
     * The entry, question and answer fields that a download writes, for the local quiz with this share link
     * (answer_type aside: the editor leaves it unset where the upload sends 0).
     */
    private static List<String> stored(String slug) {
        // Ordered by question id and then answer id, so the rows an upload sent and the rows a
        // download wrote compare as equal lists.
        return rows("SELECT e.title, e.category, e.quiz_is_quiz, q.question_title, q.type, q.time, a.answer_text,"
                + " a.answer_text_second_half, a.answer_is_true_value, a.answer_is_blank, a.answer_order_number, a.answer_lang,"
                + " a.answer_lang_second_half FROM entry e JOIN questionTable q ON q.question_corresponding_quiz = e._id"
                + " JOIN answerTable a ON a.answer_corresponding_question = q._id WHERE e.quiz_online_slug = ? ORDER BY q._id, a._id", slug);
    }

    /**
     * Adds a question of the given type, sets its title and fills answer fields 0, 1 and so on
     * from the given texts; saving is left to the caller.
     */
    private static QuestionInputActivity question(QuizSelectedActivity quiz, int typeButton, String title, String... answers) {
        QuestionInputActivity editor = addQuestion(quiz, typeButton);
        setText(editor, R.id.questionTitleEditText, title);
        for (int i = 0; i < answers.length; i++) {
            answerField(editor, i).setText(answers[i]);
        }
        return editor;
    }

    @Test
    public void aQuizOfEachQuestionTypeAndADeckComeBackByTheirLinksAsUploaded() {
        register("Bo", tag + "@example.com", "secret1");
        AppProcess.setPurchased(context());
        // The six questions added below together give the ten answer rows that answerCounts
        // expects for this quiz.
        QuizSelectedActivity quiz = openQuiz(newQuiz(tag + " rivers"));
        QuestionInputActivity editor = addQuestion(quiz, R.id.multipleChoiceTypeButton);
        setText(editor, R.id.questionTitleEditText, "Longest river?");
        View answers = editor.findViewById(R.id.myAnswersTableLayout);
        find(answers, Button.class, editor.getString(R.string.add_text), 0).performClick();
        answerField(editor, 0).setText("Nile");
        find(answers, Button.class, editor.getString(R.string.add_text), 1).performClick();
        answerField(editor, 1).setText("Rhine");
        editor.findViewById(R.id.buttonSave).performClick();
        editor = addQuestion(quiz, R.id.trueFalseTypeButton);
        idle();
        // The true/false type asks for its statement in a dialog, which is filled through its only
        // EditText and confirmed with button1.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class, null, 0).setText("The Nile flows north");
        clickDialogButton(android.R.id.button1);
        editor.findViewById(R.id.buttonSave).performClick();
        editor = question(quiz, R.id.fillInTheBlanksTypeButton, "Blanks", "Nile");
        editor.findViewById(R.id.blankButton).performClick();
        find(editor.findViewById(R.id.myAnswersTableLayout), Button.class, editor.getString(R.string.add_more_text), 0).performClick();
        answerField(editor, 1).setText("flows north");
        editor.findViewById(R.id.buttonSave).performClick();
        editor = question(quiz, R.id.matchingTypeButton, "Match", "Nile");
        setText(editor, R.id.answerSecondEditText, "Egypt");
        editor.findViewById(R.id.buttonSave).performClick();
        editor = question(quiz, R.id.orderingTypeButton, "Longest first", "Nile");
        find(editor.findViewById(R.id.myAnswersTableLayout), Button.class, editor.getString(R.string.Add_Another), 0).performClick();
        answerField(editor, 1).setText("Danube");
        editor.findViewById(R.id.buttonSave).performClick();
        question(quiz, R.id.speechRecognitionTypeButton, "Say it", "river").findViewById(R.id.buttonSave).performClick();
        // A deck (isQuiz false), found afterwards by its title in the entry table.
        fillNewQuiz(new Intent().putExtra("isQuiz", false), tag + " words", 6);
        QuizSelectedActivity deck = openQuiz(Integer.parseInt(rows("SELECT _id FROM entry WHERE title = ?", tag + " words").get(0)));
        // A deck adds cards through its floating button; the card's front title and back text give
        // the deck its single answer row.
        deck.findViewById(R.id.fab_new_flashcard).performClick();
        editor = startNext(deck, QuestionInputActivity.class);
        setText(editor, R.id.questionTitleEditText, "Fluss");
        setText(editor, R.id.flashCardBackEditText, "River");
        editor.findViewById(R.id.buttonSave).performClick();

        // The upload tab lists the local quizzes; both are uploaded and then downloaded again by
        // link.
        OnlineResourcesActivity activity = open(false);
        ListView local = activity.findViewById(R.id.lvItems);
        String[] titles = {tag + " rivers", tag + " words"};
        int[] answerCounts = {10, 1};
        for (int i = 0; i < titles.length; i++) {
            String title = titles[i];
            // Rows are found by title because other local entries may also be listed.
            tapRow(local, listedTitles(local).indexOf(title));
            // Confirms the upload; the next dialog asks whether the quiz is public or private.
            confirmLatestDialog(DialogInterface.BUTTON_POSITIVE);
            confirmLatestDialog(DialogInterface.BUTTON_NEUTRAL); // private
            String slugOf = "SELECT quiz_online_slug FROM entry WHERE title = ? AND quiz_online_slug IS NOT NULL";
            // The slug is stored once the upload's reply arrives, so its presence shows the upload
            // is done.
            Await.until(() -> !rows(slugOf, title).isEmpty());
            String slug = rows(slugOf, title).get(0);
            // A copy of the rows under that slug, taken before the download writes its own.
            List<String> uploaded = stored(slug);
            assertEquals(answerCounts[i], uploaded.size());
            // The current local entry id, kept to show that the download stores a different entry.
            String copy = rows("SELECT _id FROM entry WHERE title = ?", title).get(0);

            // The download replaces the local copy, which it finds by the quiz's online id.
            AlertDialog dialog = downloadByLink(activity, "https://share.example/playQuiz/" + slug + "?from=app");
            Await.until(() -> dialog.findViewById(R.id.completeLL).getVisibility() == View.VISIBLE);
            assertNotEquals(List.of(copy), rows("SELECT _id FROM entry WHERE title = ?", title));
            // Every field of the downloaded rows matches the uploaded rows, in the same order.
            assertEquals(uploaded, stored(slug));
            // Closes the finished dialog before the next title, so the next downloadByLink opens
            // its own.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
    }

    @Test
    public void aQuizWithAnUnreadableTimeLeavesNoPartOfItStored() {
        register("Ed", tag + "@example.com", "secret1");
        AppProcess.setPurchased(context());
        // The first question's time is readable, while the second gives "1.5" minutes, which the
        // download has to reject.
        String id = upload("{\"quizTitle\":\"" + tag + " times\",\"category_id\":1,\"slug\":\"" + tag + "-times\",\"question\":["
                + "{\"questionName\":\"First\",\"answerType_id\":\"0\",\"questionTimeSeconds\":\"30\"},"
                + "{\"questionName\":\"Second\",\"answerType_id\":\"0\",\"questionTimeMinutes\":\"1.5\"}]}", false);

        // The link carries the slug set in the upload and the same ?from=app query as the links in
        // the round-trip test.
        AlertDialog dialog = downloadByLink(open(true), "https://share.example/playQuiz/" + tag + "-times?from=app");
        TextView error = dialog.findViewById(R.id.errorTV);
        Await.until(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(context().getString(R.string.download_failed_please_check_connection), error.getText().toString());
        // No entry with this online id was stored, not even for the readable first question.
        assertFalse(QuizEntryStore.hasOnlineId(id));
    }

    @Test
    public void aRefusedLinkEndsInTheDialogsError() {
        AppProcess.setPurchased(context());
        OnlineResourcesActivity activity = open(true);

        // The slug is unknown to the backend; the positive button is disabled while the request
        // runs.
        AlertDialog dialog = downloadByLink(activity, "no-such-" + tag);
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        TextView error = dialog.findViewById(R.id.errorTV);
        Await.until(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.that_resource_isnt_valid_try_again), error.getText().toString());
        // After the refusal the input row is shown again and both buttons are enabled, so the user
        // can try another link.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.inputLL).getVisibility());
        assertTrue(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isEnabled());
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
    }

    @Test
    public void uploadsAnOwnQuizWhichThenShowsOnline() {
        register("Cy", tag + "@example.com", "secret1");
        AppProcess.setPurchased(context());
        // A local entry with one question and one true answer, inserted directly into the tables
        // the uploader reads.
        String localId = newLocalQuiz("History");
        ContentValues question = new ContentValues();
        question.put("question_title", "Who?");
        question.put("type", "multipleChoice");
        question.put("time", 30);
        question.put("question_corresponding_quiz", localId);
        long questionId = MainApplication.dataManager.getWritableDatabase().insert("questionTable", null, question);
        ContentValues answer = new ContentValues();
        answer.put("answer_text", "Me");
        answer.put("answer_is_true_value", 1);
        answer.put("answer_corresponding_question", questionId);
        MainApplication.dataManager.getWritableDatabase().insert("answerTable", null, answer);

        OnlineResourcesActivity activity = open(false);
        ListView local = activity.findViewById(R.id.lvItems);
        // The entry just saved is expected at position 0.
        tapRow(local, 0);
        confirmLatestDialog(DialogInterface.BUTTON_POSITIVE);
        // The second dialog picks the visibility: its positive button means public, while the
        // round-trip test used neutral for private.
        confirmLatestDialog(DialogInterface.BUTTON_POSITIVE); // public
        // The upload is done once the local entry has an online id.
        Await.until(() -> QuizEntryStore.getQuizOnlineId(localId) != null);

        // A newly bound row shows the subtitle for quizzes that have an online version.
        TextView subtitle = local.getAdapter().getView(0, null, local).findViewById(R.id.quizSubTitle);
        assertEquals(activity.getString(R.string.online_version_exists), subtitle.getText().toString());
        assertEquals("Upload Successful", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogCustomTitleTV)).getText().toString());
    }

    @Test
    public void copiesAQuizsShareLink() {
        String localId = newLocalQuiz("Music");
        // Gives the entry an online id and a slug without any upload, so its row offers the share
        // link.
        QuizEntryStore.updateOnlineQuiz("1", "99", localId, tag + "-slug", new Quiz());

        OnlineResourcesActivity activity = open(false);
        ListView local = activity.findViewById(R.id.lvItems);
        View link = local.getAdapter().getView(0, null, local).findViewById(R.id.seeSharableLink);
        assertEquals(View.VISIBLE, link.getVisibility());
        // Opens a dialog from androidx, not android.app, so it is taken from ShadowDialog and
        // cast; its positive button copies the link.
        link.performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link is the share host's playQuiz path followed by the slug, with no query
        // part.
        assertEquals("https://share.example/playQuiz/" + tag + "-slug", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void theUploadTabClosesTheListThatItReadsAgain() {
        newLocalQuiz("Art");
        OnlineResourcesActivity activity = open(false);
        // The cursor behind the upload list before the tabs are switched.
        Cursor shown = ((CursorAdapter) ((ListView) activity.findViewById(R.id.lvItems)).getAdapter()).getCursor();

        TabLayout tabs = activity.findViewById(R.id.tabs);
        // Leaving the upload tab and coming back reads its list again, and the old cursor must be
        // closed by then.
        tabs.getTabAt(1).select();
        tabs.getTabAt(0).select();
        assertTrue(shown.isClosed());
    }

    @Test
    public void proJobsShowTheUpgradeDialogWithoutAPurchase() {
        // Logged in but with no purchase recorded, so each pro action has to stop at the upgrade
        // dialog.
        register("Di", tag + "@example.com", "secret1");
        newLocalQuiz("Law");
        OnlineResourcesActivity activity = open(true);
        String upgrade = activity.getString(R.string.upgrade_to_a_professional_account_to_upload_and_download_content_if_you_already_have_a);
        ListView community = activity.findViewById(R.id.communityListView);
        Await.until(() -> titles(community).contains("Cells"));

        tapRow(community, titles(community).indexOf("Cells"));
        assertEquals(upgrade, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Cleared so that the next check sees only a dialog raised by the next action.
        ShadowAlertDialog.reset();
        downloadByLink(activity, "cells-quiz");
        assertEquals(upgrade, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        ShadowAlertDialog.reset();
        ListView local = activity.findViewById(R.id.lvItems);
        tapRow(local, 0);
        assertEquals(upgrade, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Since no upload started, no local entry has gained an online id.
        assertEquals(0, count("select count(*) from entry where quiz_online_id is not null"));
    }
}
