/*
 * Tests the score screens end to end. Each test builds a two-question quiz with PlayRows and plays
 * it through PlayQuizActivity with chosen answers. It then opens HighScoreActivity with the intent
 * the game started and checks rows, sorting, deleting, filtering and the per-question detail
 * screen from the views. BackendServer is started once for the class so the sync test can
 * register, upload and sync against it. Another test runs its own HttpServer and points the
 * backend.url system property at it for a single load, then restores it. Filtering and network
 * work finish asynchronously, so Await.until polls a flag or a stored state before checking.
 */
package com.pridevel.pridevel.sceneScore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ac.topgrade.android.course.R;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import com.pridevel.pridevel.AppProcess;
import com.pridevel.pridevel.api.scores.ScoresLoader;
import com.pridevel.pridevel.application.MainApplication;
import com.pridevel.pridevel.data.Await;
import com.pridevel.pridevel.database.HighScoreStore;
import com.pridevel.pridevel.database.PlayerStore;
import com.pridevel.pridevel.database.QuizEntryStore;
import com.pridevel.pridevel.model.Highscore;
import com.pridevel.pridevel.model.User;
import com.pridevel.pridevel.sceneOnlineResources.OnlineResourcesActivity;
import com.pridevel.pridevel.sceneOnlineResources.OnlineTestSupport;
import com.pridevel.pridevel.scenePlay.PlayQuizActivity;
import com.pridevel.pridevel.scenePlay.PlayRows;
import com.pridevel.pridevel.sceneScore.sceneScoreDetail.ScoreDetailActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class HighScoreActivityTest {

    /**
     * Set by play and reused to reopen the scores screen or to query scores for that quiz.
     */
    private long quizId;

    /**
     * Static and run once for the class, so the backend is up before any test needs it.
     */
    @BeforeClass
    public static void startBackend() throws IOException {
        BackendServer.start();
    }

    /** The included players play a two-question quiz in turn, with these answers; gives the scores screen's intent. */
    private Intent play(String... answers) {
        // Each question gets a "yes" and a "no" answer; judging by the scores the tests expect,
        // "yes" is the right one.
        quizId = PlayRows.quiz("Scored");
        for (String title : new String[]{"First?", "Second?"}) {
            long q = PlayRows.question(quizId, "multipleChoice", title, 0);
            PlayRows.answer(q, "yes", null, 1, 0, 0);
            PlayRows.answer(q, "no", null, 0, 0, 0);
        }
        // The game is opened with the quiz's row index as an int extra and the Standard mode.
        PlayQuizActivity game = Robolectric.buildActivity(PlayQuizActivity.class, new Intent()
                .putExtra("mOfflineQuizDbIndex", (int) quizId).putExtra("gameMode", "Standard")).setup().get();
        // The answers are taken one player at a time: the first player's two answers come first,
        // then the next player's. For example, "yes","no","yes","yes" gives Ada yes/no and Bob
        // yes/yes, which matches the detail test seeing "no" as Ada's second answer.
        for (String answer : answers) {
            View view = PlayRows.findText(game.findViewById(R.id.questionLL), answer);
            ((View) view.getParent().getParent()).performClick();
            game.findViewById(R.id.nextButton).performClick();
        }
        // The last "next" ends the game and starts the scores screen; this returns that started
        // intent.
        return shadowOf(game).getNextStartedActivity();
    }

    private static HighScoreActivity open(Intent intent) {
        HighScoreActivity scores = Robolectric.buildActivity(HighScoreActivity.class, intent).setup().get();
        // Idles so the screen's queued loading has filled the list before tests read it.
        shadowOf(Looper.getMainLooper()).idle();
        return scores;
    }

    private HighScoreActivity playAndOpenScores() {
        PlayRows.player("Ada", 1);
        PlayRows.player("Bob", 1);
        return open(play("yes", "no", "yes", "yes"));
    }

    /**
     * populateItems lays out child views, so getChildAt works; names show with their rank, as in
     * "1. Bob".
     */
    private static String firstRow(HighScoreActivity scores) {
        ListView list = scores.findViewById(R.id.lvItems);
        shadowOf(list).populateItems();
        return ((TextView) list.getChildAt(0).findViewById(R.id.high_score_name)).getText().toString();
    }

    @Test
    public void scoresListInTheSavedSortOrderAndLeaving() {
        PlayRows.player("Ada", 1);
        long bob = PlayRows.player("Bob", 1);
        Intent scoresIntent = play("yes", "yes", "yes", "no");
        // Bob, with fewer right, played a day later.
        MainApplication.dataManager.getWritableDatabase().execSQL("UPDATE highScoreTable SET score_timestamp = score_timestamp + 86400000"
                + " WHERE score_corresponding_player = " + bob);
        // The default order puts Bob first because his score has the later timestamp.
        HighScoreActivity scores = open(scoresIntent);
        assertEquals("1. Bob", firstRow(scores));
        assertEquals(2, ((ListView) scores.findViewById(R.id.lvItems)).getCount());

        // Sorting by number correct puts Ada, with two right, ahead of Bob with one.
        shadowOf(scores).clickMenuItem(R.id.action_sort_number_correct);
        assertEquals("1. Ada", firstRow(scores));
        // A new screen opened with only the quiz index still lists Ada first, so the chosen sort
        // order is saved and reused.
        HighScoreActivity again = open(new Intent().putExtra("mOfflineQuizDbIndex", (int) quizId));
        assertEquals("1. Ada", firstRow(again));

        again.findViewById(R.id.doneButton).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void deletingAQuizsScoresRedrawsTheListEmpty() {
        HighScoreActivity scores = playAndOpenScores();
        shadowOf(scores).clickMenuItem(R.id.action_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After deleting, the list is hidden and the empty view is shown.
        assertEquals(View.GONE, scores.findViewById(R.id.lvItems).getVisibility());
        assertEquals(View.VISIBLE, scores.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void aRowOpensEachQuestionWithItsResultAndAnswerGiven() {
        HighScoreActivity scores = playAndOpenScores();
        ListView list = scores.findViewById(R.id.lvItems);
        shadowOf(list).populateItems();
        View ada = list.getChildAt(0);
        // Both scores were made at nearly the same time, so the row order isn't relied on; Ada's
        // row is found by name.
        if (!((TextView) ada.findViewById(R.id.high_score_name)).getText().toString().endsWith("Ada")) ada = list.getChildAt(1);
        ada.findViewById(R.id.detailButton).performClick();
        Intent detail = shadowOf(scores).getNextStartedActivity();
        ScoreDetailActivity activity = Robolectric.buildActivity(ScoreDetailActivity.class, detail).setup().get();

        ListView questions = activity.findViewById(R.id.lvItems);
        shadowOf(questions).populateItems();
        assertEquals(2, questions.getCount());
        View second = questions.getChildAt(1);
        assertEquals("Second?", ((TextView) second.findViewById(R.id.question_name)).getText().toString());
        // Ada's second answer was "no", so that question shows the answer she gave.
        assertEquals("no", ((TextView) second.findViewById(R.id.answer_text)).getText().toString());
        assertEquals("Because.", ((TextView) second.findViewById(R.id.explanation_text)).getText().toString());
    }

    /** Filters the list as typed and gives the name shown in its first row. */
    private static String filter(ListView list, int nameId, String text) {
        // A one-element array lets the filter's completion callback set a flag the lambda can
        // capture.
        boolean[] done = {false};
        ((Filterable) list.getAdapter()).getFilter().filter(text, count -> done[0] = true);
        Await.until(() -> done[0]);
        shadowOf(list).populateItems();
        // Returns the count and the first name together, e.g. "1 1. Bob". Ranks are counted within
        // the filtered list, so Bob shows as "1." once Ada is filtered out.
        return list.getCount() + " " + ((TextView) list.getChildAt(0).findViewById(nameId)).getText();
    }

    @Test
    public void aChangedFilterSearchesAllScoresAndAllQuestions() {
        HighScoreActivity scores = playAndOpenScores();
        ListView list = scores.findViewById(R.id.lvItems);
        assertEquals("1 1. Ada", filter(list, R.id.high_score_name, "Ad"));
        assertEquals("1 1. Bob", filter(list, R.id.high_score_name, "Bo"));

        // Opens the detail of the row still shown after the last filter, which is Bob's.
        list.getChildAt(0).findViewById(R.id.detailButton).performClick();
        ScoreDetailActivity detail = Robolectric.buildActivity(ScoreDetailActivity.class,
                shadowOf(scores).getNextStartedActivity()).setup().get();
        ListView questions = detail.findViewById(R.id.lvItems);
        assertEquals("1 First?", filter(questions, R.id.question_name, "Fi"));
        assertEquals("1 Second?", filter(questions, R.id.question_name, "Se"));
    }

    @Test
    public void syncAfterAnUploadStoresTheScoresWithTheirQuestionsAndMarksThemSynced() throws ReflectiveOperationException {
        // Starts from a reset process state, then registers a new account with a unique address
        // against the test backend and marks the app as purchased.
        AppProcess.reset();
        OnlineTestSupport.register("Cat", UUID.randomUUID() + "@example.com", "secret1");
        AppProcess.setPurchased(RuntimeEnvironment.getApplication());
        String cat = PlayerStore.getCurrentPlayerId();
        // Makes the registered player the one who plays, so the single score belongs to them.
        PlayerStore.updatePlayingValue(cat, 1);
        HighScoreActivity scores = open(play("yes", "no"));
        // Before syncing, the one score made is counted as unsynced.
        assertEquals(1, HighScoreStore.getUnsyncedHighScores(scores, cat, String.valueOf(quizId)).size());

        // Sync, "upload it first": Upload opens the upload tab, where the quiz goes up as public.
        shadowOf(scores).clickMenuItem(R.id.action_sync);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<OnlineResourcesActivity> upload = Robolectric.buildActivity(OnlineResourcesActivity.class,
                shadowOf(scores).getNextStartedActivity()).setup();
        ListView local = upload.get().findViewById(R.id.lvItems);
        // Clicks the first local quiz on the upload tab, which opens the upload confirmations.
        local.performItemClick(local.getAdapter().getView(0, null, local), 0, local.getAdapter().getItemId(0));
        // Two confirmations in a row lead to the upload; each is clicked on the latest dialog,
        // after idling.
        for (int i = 0; i < 2; i++) {
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The upload is complete once the local quiz has an online id.
        Await.until(() -> QuizEntryStore.getQuizOnlineId(String.valueOf(quizId)) != null);
        upload.pause().stop().destroy();

        // Back on the scores screen: Sync, Sync.
        shadowOf(scores).clickMenuItem(R.id.action_sync);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Syncing is complete once no unsynced score is left for this player and quiz.
        Await.until(() -> HighScoreStore.getUnsyncedHighScores(scores, cat, String.valueOf(quizId)).isEmpty());
        // Looks the score up again by its uuid to read the remote id the server gave it.
        Cursor synced = HighScoreStore.getHighScoreByUuid(HighScoreStore.queryHighScores(scores, null, null, false, false, null).get(0).uuid);
        synced.moveToFirst();
        assertEquals("1", synced.getString(synced.getColumnIndex("score_remote_id")));
        synced.close();
        // The server's answer names each question by the id it gave it; both are found locally.
        assertEquals(2, HighScoreStore.getHighScoresForPlayerQuiz(scores, cat, String.valueOf(quizId)).get(0).questionScores.size());
    }

    @Test
    public void aServerScoreWithoutADateIsStillStored() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        long quiz = PlayRows.quiz("Q");
        long q = PlayRows.question(quiz, "multipleChoice", "Online?", 0);
        // Gives the question the online id the fake server's answer refers to, so the question
        // score can be matched locally.
        MainApplication.dataManager.getWritableDatabase().execSQL("UPDATE questionTable SET question_online_id = 'OQ' WHERE _id = " + q);
        User user = new User();
        user.id = "7";
        PlayerStore.savePlayer(context, user, true);
        // Port 0 lets the system pick a free port; the URL below is built from the port actually
        // bound.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The served score has no date field, which is the case under test.
            byte[] body = ("[{\"id\":\"9\",\"uuid\":\"u9\",\"number_correct\":1,\"number_wrong\":0,"
                    + "\"question_scores\":[{\"uuid\":\"qu9\",\"result\":1,\"question_id\":\"OQ\",\"answer_given\":\"yes\"}]}]")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String backend = System.getProperty("backend.url");
        System.setProperty("backend.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        final int[] code = {0};
        // The finally block restores the property and stops the server even if the wait fails.
        try {
            new ScoresLoader(context).loadScores("Q", String.valueOf(quiz), context, (c, responseCode) -> code[0] = responseCode);
            // The callback stores the response code; 0 means no answer yet.
            Await.until(() -> code[0] != 0);
        } finally {
            System.setProperty("backend.url", backend);
            server.stop(0);
        }
        assertEquals(200, code[0]);
        List<Highscore> stored = HighScoreStore.getHighScoresForPlayerQuiz(context, PlayerStore.getCurrentPlayerId(), String.valueOf(quiz));
        assertEquals(1, stored.size());
        // The score is stored with its question score and the answer it carried.
        assertEquals("yes", stored.get(0).questionScores.get(0).answerGiven);
    }
}
