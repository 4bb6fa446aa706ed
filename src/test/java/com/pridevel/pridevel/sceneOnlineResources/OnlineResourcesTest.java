package com.pridevel.pridevel.sceneOnlineResources;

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
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.google.gson.Gson;
import com.pridevel.pridevel.AppProcess;
import com.pridevel.pridevel.application.MainApplication;
import com.pridevel.pridevel.data.Await;
import com.pridevel.pridevel.database.QuizEntryStore;
import com.pridevel.pridevel.model.Quiz;
import com.pridevel.pridevel.model.QuizPage;
import com.pridevel.pridevel.network.media.MediaCallback;
import com.pridevel.pridevel.network.media.ResourceRepository;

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

    /** A quiz in the shape the server sends: a matching and an ordering question, each with two columns. */
    private static final String PAIRS = "{\"quizTitle\":\"Pairs\",\"category_id\":6,\"slug\":\"%s\",\"question\":["
            + "{\"questionName\":\"Match\",\"answerType_id\":\"2\",\"answers\":["
            + "{\"answerTitle\":\"France\",\"isInSecondMatchingColumn\":\"0\",\"sequenceOrder\":\"1\"},"
            + "{\"answerTitle\":\"Paris\",\"isInSecondMatchingColumn\":\"1\",\"sequenceOrder\":\"1\"}]},"
            + "{\"questionName\":\"Order\",\"answerType_id\":\"3\",\"answers\":["
            + "{\"answerTitle\":\"1\",\"isInSecondMatchingColumn\":\"0\",\"sequenceOrder\":\"1\"},"
            + "{\"answerTitle\":\"Egg\",\"isInSecondMatchingColumn\":\"1\",\"sequenceOrder\":\"1\"}]}]}";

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
        waitForGuestToken();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private OnlineResourcesActivity open(boolean downloadTab) {
        Intent intent = new Intent(context(), OnlineResourcesActivity.class).putExtra("showDownloadTab", downloadTab);
        controller = Robolectric.buildActivity(OnlineResourcesActivity.class, intent).setup();
        return controller.get();
    }

    /** Puts a quiz on the stand-in through the app's own upload call, as the current player. */
    private String upload(String quizJson, boolean isPublic) {
        Quiz quiz = new Gson().fromJson(quizJson, Quiz.class);
        quiz.localId = "0";
        String[] id = new String[1];
        new ResourceRepository(context()).uploadResource(context(), quiz, isPublic, new MediaCallback() {
            @Override
            public void onImagePathSaved(Context context, int code, Quiz saved, String localId) {
                id[0] = saved.id;
            }

            @Override
            public void onImageSaved(Context context, int code, Quiz quiz) {
            }

            @Override
            public void onImageSet(Context context, int code, QuizPage page, Boolean isPublic, View view) {
            }

            @Override
            public void onImageToggled(Boolean isPublic, View view) {
            }
        });
        Await.until(() -> id[0] != null);
        return id[0];
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Quiz) {
                titles.add(((Quiz) item).quizTitle);
            }
        }
        return titles;
    }

    /** Taps a row as the list does: with the row's view, as its adapter binds it. */
    private static View tapRow(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        return row;
    }

    private static void confirmLatestDialog(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    private static int count(String sql, String... args) {
        try (Cursor cursor = MainApplication.dataManager.getReadableDatabase().rawQuery(sql, args)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    /** Saves a quiz in the local store, as the quiz maker does, and returns its id. */
    private String newLocalQuiz(String category) {
        QuizEntryStore.saveEntry(tag + " local", category, true, -2);
        try (Cursor entries = QuizEntryStore.getAllEntries()) {
            entries.moveToFirst();
            return entries.getString(entries.getColumnIndex("_id"));
        }
    }

    /** The download-by-link dialog, opened from its button and given a link. */
    private AlertDialog downloadByLink(OnlineResourcesActivity activity, String link) {
        activity.findViewById(R.id.downloadByLinkBtn).performClick();
        activity.getFragmentManager().executePendingTransactions();
        idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog")).getDialog();
        ((TextView) dialog.findViewById(R.id.sharableLinkET)).setText(link);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    @Test
    public void browsesPagesSearchesAndShowsThePrivateList() {
        register("Ada", tag + "@example.com", "secret1");
        for (int i = 1; i <= 11; i++) {
            upload("{\"quizTitle\":\"" + tag + " quiz " + i + "\",\"category_id\":1}", true);
        }
        upload("{\"quizTitle\":\"" + tag + " mine\",\"category_id\":2}", false);

        OnlineResourcesActivity activity = open(true);
        ListView community = activity.findViewById(R.id.communityListView);
        // The last upload lies beyond the first page of ten: the scroll listener asks for the next.
        Await.until(() -> titles(community).contains(tag + " quiz 11"));
        assertFalse(titles(community).contains(tag + " mine"));

        SearchView search = activity.findViewById(R.id.communityInputSearch);
        search.setQuery(tag + " quiz 1", true);
        Await.until(() -> titles(community).size() == 3);
        assertTrue(titles(community).containsAll(List.of(tag + " quiz 1", tag + " quiz 10", tag + " quiz 11")));

        activity.findViewById(R.id.privateQuizzesButton).performClick();
        ListView mine = activity.findViewById(R.id.userListView);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.userLL).getVisibility());
        Await.until(() -> titles(mine).contains(tag + " mine"));
    }

    @Test
    public void downloadsAQuizWithItsQuestionsAndAnswers() {
        AppProcess.setPurchased(context());
        OnlineResourcesActivity activity = open(true);
        ListView community = activity.findViewById(R.id.communityListView);
        Await.until(() -> titles(community).contains("Cells"));
        int position = titles(community).indexOf("Cells");
        String onlineId = ((Quiz) community.getAdapter().getItem(position)).id;

        tapRow(community, position);
        confirmLatestDialog(DialogInterface.BUTTON_POSITIVE);
        Await.until(() -> QuizEntryStore.hasOnlineId(onlineId));

        String ofQuiz = " from answerTable a join questionTable q on a.answer_corresponding_question = q._id"
                + " join entry e on q.question_corresponding_quiz = e._id where e.quiz_online_id = ? and e.title = 'Cells'";
        assertEquals(5, count("select count(*)" + ofQuiz, onlineId));
        assertEquals(2, count("select count(*)" + ofQuiz + " and a.answer_is_true_value = 1", onlineId));
        assertEquals(1, count("select count(*) from entry where category = 'Biology' and quiz_online_id = ?", onlineId));
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.completeLL).getVisibility());
    }

    @Test
    public void downloadsByLinkAndKeepsEachAnswersHalves() {
        register("Bo", tag + "@example.com", "secret1");
        upload(String.format(PAIRS, tag + "-pairs"), false);
        AppProcess.setPurchased(context());
        OnlineResourcesActivity activity = open(true);

        AlertDialog dialog = downloadByLink(activity, "https://share.example/playQuiz/" + tag + "-pairs?from=app");
        Await.until(() -> dialog.findViewById(R.id.completeLL).getVisibility() == View.VISIBLE);

        String halves = "select count(*) from answerTable a join questionTable q on a.answer_corresponding_question = q._id"
                + " where q.question_title = ? and a.answer_text = ? and a.answer_text_second_half = ?";
        assertEquals(1, count(halves, "Match", "France", "Paris"));
        // An ordering item's text comes in the second column; the local player reads it from answer_text.
        assertEquals(1, count(halves, "Order", "Egg", "1"));
    }

    @Test
    public void aRefusedLinkEndsInTheDialogsError() {
        AppProcess.setPurchased(context());
        OnlineResourcesActivity activity = open(true);

        AlertDialog dialog = downloadByLink(activity, "no-such-" + tag);
        TextView error = dialog.findViewById(R.id.errorTV);
        Await.until(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.that_resource_isnt_valid_try_again), error.getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.inputLL).getVisibility());
        assertTrue(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isEnabled());
    }

    @Test
    public void uploadsAnOwnQuizWhichThenShowsOnline() {
        register("Cy", tag + "@example.com", "secret1");
        AppProcess.setPurchased(context());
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
        tapRow(local, 0);
        confirmLatestDialog(DialogInterface.BUTTON_POSITIVE);
        confirmLatestDialog(DialogInterface.BUTTON_POSITIVE); // public
        Await.until(() -> QuizEntryStore.getQuizOnlineId(localId) != null);

        TextView subtitle = local.getAdapter().getView(0, null, local).findViewById(R.id.quizSubTitle);
        assertEquals(activity.getString(R.string.online_version_exists), subtitle.getText().toString());
        assertEquals("Upload Successful", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogCustomTitleTV)).getText().toString());
    }

    @Test
    public void copiesAQuizsShareLink() {
        String localId = newLocalQuiz("Music");
        QuizEntryStore.updateOnlineQuiz("1", "99", localId, tag + "-slug", new Quiz());

        OnlineResourcesActivity activity = open(false);
        ListView local = activity.findViewById(R.id.lvItems);
        View link = local.getAdapter().getView(0, null, local).findViewById(R.id.seeSharableLink);
        assertEquals(View.VISIBLE, link.getVisibility());
        link.performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://share.example/playQuiz/" + tag + "-slug", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void proJobsShowTheUpgradeDialogWithoutAPurchase() {
        register("Di", tag + "@example.com", "secret1");
        newLocalQuiz("Law");
        OnlineResourcesActivity activity = open(true);
        String upgrade = activity.getString(R.string.upgrade_to_a_professional_account_to_upload_and_download_content_if_you_already_have_a);
        ListView community = activity.findViewById(R.id.communityListView);
        Await.until(() -> titles(community).contains("Cells"));

        tapRow(community, titles(community).indexOf("Cells"));
        assertEquals(upgrade, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        ShadowAlertDialog.reset();
        downloadByLink(activity, "cells-quiz");
        assertEquals(upgrade, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        ShadowAlertDialog.reset();
        ListView local = activity.findViewById(R.id.lvItems);
        tapRow(local, 0);
        assertEquals(upgrade, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, count("select count(*) from entry where quiz_online_id is not null"));
    }
}
