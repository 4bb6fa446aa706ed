/*
 * Drives PlayQuizActivity under Robolectric through whole games and checks what it shows, which
 * activity it starts next and what high scores it stores. Offline games are built from database
 * rows written by PlayRows and picked by their quiz row id; the online game is built from a Quiz
 * model passed in the intent. Small helpers search only under the question container: they find
 * views by exact text or by type, tap the enclosing card, press buttons by id, reorder draggable
 * cards with their arrows and hand back a speech-recognition result. Each game is played in the
 * order the activity shows its questions, with one or two presses of next per question, as the
 * expected screens need.
 */
package com.pridevel.pridevel.scenePlay;

import static com.pridevel.pridevel.scenePlay.PlayRows.find;
import static com.pridevel.pridevel.scenePlay.PlayRows.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ac.topgrade.android.course.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.pridevel.pridevel.database.HighScoreStore;
import com.pridevel.pridevel.model.Answer;
import com.pridevel.pridevel.model.Highscore;
import com.pridevel.pridevel.model.Question;
import com.pridevel.pridevel.model.QuestionScore;
import com.pridevel.pridevel.model.Quiz;
import com.pridevel.pridevel.sceneScore.HighScoreActivity;
import com.velderel.draglinearlayout.DragLinearLayout;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayQuizActivityTest {

    /**
     * Runs once per class because the property is process-wide; clearBackend removes it after the
     * last test so no later class inherits a URL pointing at a closed port.
     */
    @BeforeClass
    public static void closeBackend() throws IOException {
        PlayRows.closeBackend();
    }

    @AfterClass
    public static void clearBackend() {
        System.clearProperty("backend.url");
    }

    private static PlayQuizActivity play(Intent intent) {
        // putExtra changes the passed intent itself, so every game here runs in "Standard" mode;
        // setup() takes the activity through create, start and resume so its views exist when the
        // test reads them.
        return Robolectric.buildActivity(PlayQuizActivity.class, intent.putExtra("gameMode", "Standard")).setup().get();
    }

    private static View questions(Activity activity) {
        // The current question's views live under questionLL, so lookups from here cannot match
        // text elsewhere on the screen, such as the header.
        return activity.findViewById(R.id.questionLL);
    }

    /** The card (or other clickable parent) holding this text. */
    private static void tap(Activity activity, String text) {
        // The loop stops only at a CardView ancestor, so the text must sit inside a card under
        // questionLL; the click goes to the card, not to the text view.
        View view = findText(questions(activity), text);
        while (!(view instanceof CardView)) view = (View) view.getParent();
        view.performClick();
    }

    private static void press(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Sorts the draggable column with the cards' down arrows, by the answer each card holds. */
    private static void arrange(DragLinearLayout layout, List<String> wanted, boolean secondHalf) {
        // A bubble sort: as many passes as there are cards is enough for any start order, and each
        // out-of-order neighbour pair is swapped by clicking the upper card's down arrow. Example:
        // wanted Hund, Katze with cards showing Katze then Hund gives indexOf 1 > 0, so card 0
        // moves down once. A text missing from wanted has indexOf -1 and sorts to the top.
        for (int pass = 0; pass < layout.getChildCount(); pass++) {
            for (int i = 0; i + 1 < layout.getChildCount(); i++) {
                // The tags are read again at every step because each arrow click changes which
                // card sits at which index.
                Answer a = (Answer) layout.getChildAt(i).getTag();
                Answer b = (Answer) layout.getChildAt(i + 1).getTag();
                String textA = secondHalf ? a.answerSecondHalfTitle : a.answerTitle;
                String textB = secondHalf ? b.answerSecondHalfTitle : b.answerTitle;
                if (wanted.indexOf(textA) > wanted.indexOf(textB)) {
                    // Relies on the card layout: the card's first child holds, as its second
                    // child, the arrow group, whose second child is the down arrow.
                    ViewGroup arrows = (ViewGroup) ((ViewGroup) ((ViewGroup) layout.getChildAt(i)).getChildAt(0)).getChildAt(1);
                    arrows.getChildAt(1).performClick();
                }
            }
        }
    }

    /** Taps the microphone and answers the recognizer's request with this one result. */
    private static void speak(Activity activity, String heard) {
        ArrayList<View> mic = new ArrayList<>();
        // The microphone is found by its content description matching the speak string; the first
        // match is tapped.
        questions(activity).findViewsWithText(mic, activity.getString(R.string.speak), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        mic.get(0).performClick();
        // Robolectric records the startActivityForResult call instead of running it; the request
        // is checked to be speech recognition, then answered with RESULT_OK and a one-item
        // EXTRA_RESULTS list, delivered back to the activity.
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(heard))));
    }

    @Test
    public void everyQuestionTypeIsPlayedMarkedAndSavedWithTheAnswerGiven() {
        // answer() takes text, second half, is-true, is-blank and order number: Paris is the right
        // choice, "sky" is the one blank, and the order numbers give the right matching and
        // ordering.
        long quizId = PlayRows.quiz("Mixed");
        long q = PlayRows.question(quizId, "multipleChoice", "Capital of France?", 0);
        PlayRows.answer(q, "Paris", null, 1, 0, 0);
        PlayRows.answer(q, "Rome", null, 0, 0, 0);
        q = PlayRows.question(quizId, "fillInTheBlanks", "Fill in", 0);
        PlayRows.answer(q, "The", null, 0, 0, 0);
        PlayRows.answer(q, "sky", null, 0, 1, 0);
        PlayRows.answer(q, "is blue", null, 0, 0, 0);
        q = PlayRows.question(quizId, "matching", "Match", 0);
        PlayRows.answer(q, "cat", "Katze", 0, 0, 0);
        PlayRows.answer(q, "dog", "Hund", 0, 0, 1);
        q = PlayRows.question(quizId, "ordering", "Order", 0);
        PlayRows.answer(q, "one", null, 0, 0, 0);
        PlayRows.answer(q, "two", null, 0, 0, 1);
        PlayRows.answer(q, "three", null, 0, 0, 2);
        q = PlayRows.question(quizId, "flashcard", "Bonjour", 0);
        PlayRows.answer(q, "Hello", null, 1, 0, 0);
        q = PlayRows.question(quizId, "speechRecognition", "Say it", 0);
        PlayRows.answer(q, "good morning", null, 0, 0, 0);
        // Ada is the only player row and is included, so the one saved high score is hers.
        long ada = PlayRows.player("Ada", 1);

        // The int cast matters: the activity reads the index as an int extra, and the id from the
        // database is a long.
        PlayQuizActivity activity = play(new Intent().putExtra("mOfflineQuizDbIndex", (int) quizId));

        // A tapped choice needs one press of next here, while the typed blank below gets two.
        tap(activity, "Paris");
        press(activity, R.id.nextButton);

        // Typed with spaces and a capital letter; the expected record at the end shows it marked
        // right and stored trimmed as "The Sky is blue".
        find(questions(activity), EditText.class).setText(" Sky ");
        press(activity, R.id.nextButton);
        press(activity, R.id.nextButton);

        // Matching: the pairs are crossed on purpose, so the answer is wrong.
        arrange(find(questions(activity), DragLinearLayout.class), Arrays.asList("Hund", "Katze"), true);
        // Pressing next on an arranged answer marks it and shows the result with the question's
        // explanation; the next press moves on.
        press(activity, R.id.nextButton);
        assertEquals(activity.getString(R.string.wrong_answer) + "\nBecause.",
                ((TextView) activity.findViewById(R.id.resultTV)).getText().toString());
        press(activity, R.id.nextButton);

        // Ordering, put right with the arrows.
        arrange(find(questions(activity), DragLinearLayout.class), Arrays.asList("one", "two", "three"), false);
        press(activity, R.id.nextButton);
        press(activity, R.id.nextButton);

        // The first FrameLayout under the question is clicked before rightButton marks the
        // flashcard as known.
        find(questions(activity), FrameLayout.class).performClick();
        press(activity, R.id.rightButton);
        press(activity, R.id.nextButton);

        // The heard text differs from the stored "good morning" in case, punctuation and an extra
        // word, yet the record below counts it right and saves what was heard.
        speak(activity, "Good morning, Sir");
        press(activity, R.id.nextButton);

        // After the last question the activity starts HighScoreActivity, passing the same quiz
        // index on.
        Intent scores = shadowOf(activity).getNextStartedActivity();
        assertEquals(HighScoreActivity.class.getName(), scores.getComponent().getClassName());
        assertEquals((int) quizId, scores.getIntExtra("mOfflineQuizDbIndex", -1));

        List<Highscore> saved = HighScoreStore.getHighScoresForPlayerQuiz(activity, String.valueOf(ada), String.valueOf(quizId));
        assertEquals(1, saved.size());
        // Six questions with only the crossed matching wrong: 5 right, 1 wrong; each question
        // score stores 1.0 for right and -1.0 for wrong, in play order.
        assertEquals(5, (int) saved.get(0).numberCorrect);
        assertEquals(1, (int) saved.get(0).numberWrong);
        List<String> given = new ArrayList<>();
        for (QuestionScore score : saved.get(0).questionScores) given.add(score.result + " " + score.answerGiven);
        assertEquals(Arrays.asList("1.0 Paris", "1.0 The Sky is blue", "-1.0 cat - Hund, dog - Katze",
                "1.0 one, two, three", "1.0 Hello", "1.0 Good morning, Sir"), given);
    }

    @Test
    public void aSpokenPhraseInAnotherScriptMustMatchItsLetters() {
        long quizId = PlayRows.quiz("Russian");
        // The stored phrase is in Cyrillic.
        PlayRows.answer(PlayRows.question(quizId, "speechRecognition", "Say it", 0), "Доброе утро!", null, 0, 0, 0);
        PlayRows.player("Ada", 1);
        PlayQuizActivity activity = play(new Intent().putExtra("mOfflineQuizDbIndex", (int) quizId));
        // The heard phrase shares only part of its letters with the stored one and is marked wrong
        // at once, with no press of next.
        speak(activity, "Добрый вечер");
        assertEquals(activity.getString(R.string.wrong_answer) + "\nBecause.",
                ((TextView) activity.findViewById(R.id.resultTV)).getText().toString());
    }

    @Test
    public void includedPlayersPlayInTurnAndAnUnansweredQuestionTimesOut() {
        long quizId = PlayRows.quiz("Two");
        for (String title : new String[]{"First?", "Second?"}) {
            // Both questions carry a 5-second limit, which the timeout below relies on.
            long q = PlayRows.question(quizId, "multipleChoice", title, 5);
            PlayRows.answer(q, "yes", null, 1, 0, 0);
            PlayRows.answer(q, "no", null, 0, 0, 0);
        }
        // Bob and Ada are included and Cy is left out, so only two players take turns; Ada plays
        // first although Bob's row was inserted before hers.
        long bob = PlayRows.player("Bob", 1);
        long ada = PlayRows.player("Ada", 1);
        PlayRows.player("Cy", 0);
        PlayQuizActivity activity = play(new Intent().putExtra("mOfflineQuizDbIndex", (int) quizId));
        TextView header = activity.findViewById(R.id.playHeaderTV);

        assertTrue(header.getText().toString().startsWith("Ada: question 1 of 2"));
        tap(activity, "yes");
        press(activity, R.id.nextButton);
        // Ada answers her second question right, and pressing next hands the game to Bob, whose
        // header starts again at question 1 with 0 right.
        tap(activity, "yes");
        press(activity, R.id.nextButton);
        assertTrue(header.getText().toString().startsWith("Bob: question 1 of 2, 0 right"));
        tap(activity, "no");
        press(activity, R.id.nextButton);
        // Bob leaves his second question unanswered; advancing the main looper clock by 6 seconds
        // passes the 5-second limit, so the time-up result shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(activity.getString(R.string.time_is_up) + "\nBecause.",
                ((TextView) activity.findViewById(R.id.resultTV)).getText().toString());
        press(activity, R.id.nextButton);

        Highscore adaScore = HighScoreStore.getHighScoresForPlayerQuiz(activity, String.valueOf(ada), String.valueOf(quizId)).get(0);
        Highscore bobScore = HighScoreStore.getHighScoresForPlayerQuiz(activity, String.valueOf(bob), String.valueOf(quizId)).get(0);
        assertEquals(Arrays.asList(2, 0), Arrays.asList(adaScore.numberCorrect, adaScore.numberWrong));
        assertEquals(Arrays.asList(0, 1), Arrays.asList(bobScore.numberCorrect, bobScore.numberWrong));
        // A timed-out question scores 0.0, neither right nor wrong, so Bob has 0 right and 1 wrong
        // from his -1.0 on the first question.
        assertEquals(Arrays.asList(-1.0, 0.0), Arrays.asList(bobScore.questionScores.get(0).result, bobScore.questionScores.get(1).result));
        // With no filters the query returns every stored score: one per included player, none for
        // Cy.
        assertEquals(2, HighScoreStore.queryHighScores(activity, null, null, false, false, null).size());
    }

    private static Question onlineQuestion(String title, String type, String... answers) {
        Question question = new Question();
        question.name = title;
        question.answerTypeId = type;
        question.answers = new ArrayList<>();
        // The strings come in pairs of answer title and isAnswerBlank value, and every answer is
        // marked correct with "1".
        for (int i = 0; i < answers.length; i += 2) {
            Answer answer = new Answer();
            answer.answerTitle = answers[i];
            answer.isAnswerCorrect = "1";
            answer.isAnswerBlank = answers[i + 1];
            question.answers.add(answer);
        }
        return question;
    }

    @Test
    public void onlineQuizShufflesWhenAskedAndReadsBlanksAndImagePaths() {
        PlayRows.player("Ada", 1);
        Quiz quiz = new Quiz();
        quiz.quizTitle = "Online";
        quiz.shuffleQuestions = "1";
        quiz.localId = "999"; // the uploader's own id: no quiz of this device
        quiz.questions = new ArrayList<>();
        // The app uploads "0"/"1", the web form "on" or nothing; only "1" is a blank.
        Question blanks = onlineQuestion("Blanks", "1", "A", "0", "B", "1", "C", null, "D", "on");
        // A path with a leading slash, checked below against the backend URL, which ends in a
        // slash.
        blanks.imagePath = "/images/q.png";
        quiz.questions.add(blanks);
        // Eleven more questions with the single answer "x" make twelve in all, so a shuffled order
        // can be told from the insertion order.
        for (int i = 0; i < 11; i++) quiz.questions.add(onlineQuestion("Q" + i, "0", "x", null));
        List<String> titles = new ArrayList<>();
        for (Question question : quiz.questions) titles.add(question.name);

        PlayQuizActivity activity = play(new Intent().putExtra("mOnlineQuizModel", quiz));
        List<String> played = new ArrayList<>();
        // One round per question: the shown question is found by searching for each title under
        // questionLL, since the shuffle hides which comes next.
        for (int i = 0; i < titles.size(); i++) {
            String shown = null;
            for (String title : titles) if (findText(questions(activity), title) != null) shown = title;
            played.add(shown);
            if (shown.equals("Blanks")) {
                ViewGroup pieces = (ViewGroup) questions(activity);
                List<String> texts = new ArrayList<>();
                // Child 0 is skipped; the rest are the answer pieces, and EditText is tested first
                // because it is also a TextView. Only B, with "1", becomes a blank, so A, _, C, D
                // is expected.
                for (int p = 1; p < pieces.getChildCount(); p++) {
                    View piece = pieces.getChildAt(p);
                    texts.add(piece instanceof EditText ? "_" : ((TextView) piece).getText().toString());
                }
                assertEquals(Arrays.asList("A", "_", "C", "D"), texts);
                activity.findViewById(R.id.questionImageView).performClick();
                // The backend URL's trailing slash and the path's leading slash meet once: ".../"
                // plus "images/q.png", with no double slash.
                assertEquals(System.getProperty("backend.url") + "images/q.png",
                        shadowOf(activity).getNextStartedActivity().getStringExtra("questionImagePath"));
                // The empty blank question gets this extra press on top of the shared one below;
                // the others are tapped and pressed once.
                press(activity, R.id.nextButton);
            } else {
                tap(activity, "x");
            }
            press(activity, R.id.nextButton);
        }
        assertEquals(new HashSet<>(titles), new HashSet<>(played));
        // Same titles as a set but in another order: the quiz's shuffleQuestions "1" took effect.
        assertNotEquals(titles, played);
        Intent scores = shadowOf(activity).getNextStartedActivity();
        // An online game passes its scores as a serializable list under mOnlineScoreModel, with
        // one entry for the single player.
        assertEquals(1, ((List<?>) scores.getSerializableExtra("mOnlineScoreModel")).size());
    }
}
