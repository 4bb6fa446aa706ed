/*
 * Runs a quiz game for one or more players. onCreate picks a QuestionSource (from the model for an
 * online quiz, from a cursor for an offline one), reads the players marked as playing, and starts
 * the first turn. Each turn resets a Highscore and loads questions, then cycles through
 * showQuestion, an answer (a tap, a check, self-marking, speech or timeout), markAnswer and
 * nextQuestion. The answered flag decides whether the next button checks or advances, and it stops
 * a question from being scored twice. When a player runs out of questions, saveScore stores that
 * player's results, and after the last player HighScoreActivity opens.
 */
package com.pridevel.pridevel.scenePlay;

import ac.topgrade.android.course.R;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.pridevel.pridevel.application.BaseActivity;
import com.pridevel.pridevel.application.MainApplication;
import com.pridevel.pridevel.database.HighScoreStore;
import com.pridevel.pridevel.database.QuestionScoreStore;
import com.pridevel.pridevel.model.Answer;
import com.pridevel.pridevel.model.Highscore;
import com.pridevel.pridevel.model.Question;
import com.pridevel.pridevel.model.QuestionScore;
import com.pridevel.pridevel.model.Quiz;
import com.pridevel.pridevel.model.User;
import com.pridevel.pridevel.sceneScore.HighScoreActivity;
import com.pridevel.pridevel.scenePlay.source.CursorQuestionSource;
import com.pridevel.pridevel.scenePlay.source.ModelQuestionSource;
import com.pridevel.pridevel.scenePlay.source.QuestionSource;
import com.pridevel.pridevel.scenePlay.speech.SpeechInput;
import com.pridevel.pridevel.scenePlay.speech.SpeechResultListener;
import com.pridevel.pridevel.scenePlay.views.QuizCardFactory;
import com.pridevel.pridevel.tts.HighlightCallback;
import com.pridevel.pridevel.tts.TtsPlayer;
import com.pridevel.pridevel.utils.AudioPlayer;
import com.squareup.picasso.Picasso;
import com.velderel.draglinearlayout.DragLinearLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Plays a quiz: the offline quiz "mOfflineQuizDbIndex" or the online "mOnlineQuizModel", in the
 * "gameMode" chosen ("questionCount" questions for Quick). Each included player plays the quiz in
 * turn; every answer is marked right or wrong, and each player's Highscore with a QuestionScore per
 * question is saved before the scores are shown.
 */
public class PlayQuizActivity extends BaseActivity implements HighlightCallback, SpeechResultListener {

    /**
     * Shared by all turns; startPlayerTurn reloads it for each player.
     */
    private QuestionSource source;
    private String gameMode;
    private int questionCount;
    private int offlineQuizId;
    /**
     * For offline play it carries only localId, which saveScore passes to HighScoreStore; for
     * online play it stays an empty Quiz.
     */
    private Quiz quiz = new Quiz();
    private Boolean online = false;
    /**
     * Filled once in onCreate, in player-name order; playerIndex walks through it, one turn per
     * player.
     */
    private final ArrayList<User> players = new ArrayList<>();
    private int playerIndex = 0;
    /**
     * The record of the current player, replaced at the start of each turn and added to highscores
     * when it is saved.
     */
    private Highscore highscore;
    /**
     * Every player's saved record, which is sent to HighScoreActivity for online quizzes.
     */
    private final ArrayList<Highscore> highscores = new ArrayList<>();

    private final TtsPlayer ttsPlayer = new TtsPlayer();
    private final SpeechInput speechInput = new SpeechInput();
    private AudioPlayer audioPlayer;
    private CountDownTimer timer;
    private Boolean showSpeakerButtons;

    private LinearLayout questionLayout;
    private TextView headerView;
    private TextView timerView;
    private TextView resultView;
    private Button nextButton;
    private View selfMarkLayout;
    private ImageView imageView;

    private String questionType;
    /**
     * Answers of the question on screen, in the order read from the source; blanks and matching
     * rely on this order when checking.
     */
    private ArrayList<Answer> answers;
    /**
     * Rebuilt for each question. Matching and ordering put their draggable cards here, and
     * checkAnswer reads the final order from the tags of its children.
     */
    private DragLinearLayout dragLayout;
    /**
     * Kept in blank order, so checkAnswer pairs the nth EditText with the nth answer flagged as a
     * blank.
     */
    private final ArrayList<EditText> blankInputs = new ArrayList<>();
    /**
     * false while the question waits for an answer and true after markAnswer. When true, the next
     * button advances instead of checking, and further markAnswer calls do nothing.
     */
    private Boolean answered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_quiz);

        questionLayout = findViewById(R.id.questionLL);
        headerView = findViewById(R.id.playHeaderTV);
        timerView = findViewById(R.id.timerTV);
        resultView = findViewById(R.id.resultTV);
        nextButton = findViewById(R.id.nextButton);
        selfMarkLayout = findViewById(R.id.selfMarkLL);
        imageView = findViewById(R.id.questionImageView);
        audioPlayer = new AudioPlayer(this, (ImageView) findViewById(R.id.questionAudioButton), null);
        showSpeakerButtons = getSharedPreferences("PrideVelPreferences", MODE_PRIVATE).getBoolean("audioPlayButtonShow", true);

        Intent intent = getIntent();
        gameMode = intent.getStringExtra("gameMode");
        // A missing mode falls back to "Standard".
        if (gameMode == null) gameMode = "Standard";
        questionCount = intent.getIntExtra("questionCount", 0);
        // Defaults to -2 when absent; -2 is also what HighScoreActivity receives for online play.
        offlineQuizId = intent.getIntExtra("mOfflineQuizDbIndex", -2);
        Serializable model = intent.getSerializableExtra("mOnlineQuizModel");
        if (model instanceof Quiz) {
            online = true;
            // Its scores belong to no local quiz: the model's local_id is the uploader's.
            String shuffle = ((Quiz) model).shuffleQuestions;
            // A shuffleQuestions value of "1" or "true" turns shuffling on. Any other value, null
            // included, keeps the stored order.
            source = new ModelQuestionSource((Quiz) model, "1".equals(shuffle) || "true".equals(shuffle));
        } else {
            // The local id of the offline quiz is what saveScore attaches the scores to.
            quiz.localId = String.valueOf(offlineQuizId);
            source = new CursorQuestionSource(offlineQuizId, false);
        }
        setTitle(source.getQuizTitle());

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One button serves both steps: it checks the answer first, and once the question
                // is answered it moves on.
                if (answered) nextQuestion();
                else checkAnswer();
            }
        });
        findViewById(R.id.rightButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Self-marking a flashcard as known records the card's back (the first answer) as
                // the answer given, or null when the card has no answers.
                markAnswer(1.0, answers.isEmpty() ? null : answers.get(0).answerTitle);
            }
        });
        findViewById(R.id.wrongButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Self-marking as unknown records no answer text.
                markAnswer(-1.0, null);
            }
        });

        // The players included on the players screen, in the order its play check reads them.
        Cursor cursor = MainApplication.dataManager.getReadableDatabase().query("playerTable",
                new String[]{"_id", "player_name"}, "player_is_playing_value = ?", new String[]{"1"},
                null, null, "player_name ASC");
        // Each row becomes a User holding only its local id and name.
        while (cursor.moveToNext()) {
            User player = new User();
            player.localId = cursor.getString(0);
            player.name = cursor.getString(1);
            players.add(player);
        }
        cursor.close();

        // With no player included there is nobody to score, so the screen closes without playing.
        if (players.isEmpty()) {
            finish();
            return;
        }
        startPlayerTurn();
    }

    /**
     * Loads the questions for the player whose turn it is (Smart mode picks them from that
     * player's earlier results) and shows the first.
     */
    private void startPlayerTurn() {
        User player = players.get(playerIndex);
        // A new object for each turn, so one player's counters and question scores never carry
        // into the next player's.
        highscore = new Highscore();
        highscore.user = player;
        highscore.numberCorrect = 0;
        highscore.numberWrong = 0;
        highscore.questionScores = new ArrayList<>();
        // The player's local id must parse as an int; it goes to the source along with the mode
        // and count.
        source.loadQuestions(this, gameMode, questionCount, Integer.parseInt(player.localId));
        // If this player gets no questions, the whole game ends here, and neither this turn nor
        // any later turn is saved.
        if (source.getQuestionCount() == 0) {
            finish();
            return;
        }
        showQuestion();
    }

    /**
     * Every card on this screen is built here. moveBar is true only for cards the player drags
     * inside dragLayout.
     */
    private CardView card(String text, String lang, Boolean moveBar) {
        return QuizCardFactory.createQuestionCard(this, text, this, ttsPlayer, true, lang,
                showSpeakerButtons, moveBar, dragLayout);
    }

    private void showQuestion() {
        // Resets the state of the previous question. blankInputs must be cleared because
        // checkAnswer indexes it by blank position.
        answered = false;
        questionLayout.removeAllViews();
        blankInputs.clear();
        resultView.setText("");
        selfMarkLayout.setVisibility(View.GONE);
        nextButton.setText(R.string.check);
        // The header shows the player's name, the question number out of the total, and the
        // correct answers so far.
        headerView.setText(getString(R.string.question_number_of, highscore.user.name,
                source.getQuestionNumber(), source.getQuestionCount(), highscore.numberCorrect));

        final String imagePath = source.getImagePath();
        // Without an image path the image is hidden, and the tap handler of an earlier question
        // stays on the hidden view.
        imageView.setVisibility(imagePath == null ? View.GONE : View.VISIBLE);
        if (imagePath != null) {
            Picasso.with(this).load(imagePath).error(R.drawable.ic_image).into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PlayQuizActivity.this, ImageActivity.class);
                    intent.putExtra("questionImagePath", imagePath);
                    startActivity(intent);
                }
            });
        }
        // Audio from the previous question is stopped before the path is swapped. A null path
        // hides the play button.
        audioPlayer.stopIfPlaying();
        audioPlayer.audioPath = source.getAudioPath();
        findViewById(R.id.questionAudioButton).setVisibility(audioPlayer.audioPath == null ? View.GONE : View.VISIBLE);

        questionType = source.getQuestionType();
        // A missing type is played as multiple choice, which falls into the default branch of the
        // switch below.
        if (questionType == null) questionType = "multipleChoice";
        // Choices and ordering items are shuffled, or the stored order would give the answer away.
        Boolean shuffled = questionType.equals("ordering") || questionType.equals("multipleChoice");
        // "RANDOM()" is handed to the source as the answer ordering; null keeps the stored order.
        answers = readAnswers(shuffled ? "RANDOM()" : null);
        // A new layout for each question, so the cards of the previous question are not reused.
        dragLayout = new DragLinearLayout(this);
        dragLayout.setOrientation(LinearLayout.VERTICAL);
        String title = source.getQuestionTitle();
        String lang = source.getQuestionLang();
        // Only blanks, matching and ordering keep the check button. Flashcards, speech and choices
        // score themselves through self-marking, onResult or a tap.
        Boolean checkNeeded = true;

        switch (questionType) {
            case "flashcard":
                showFlashcard(title, lang);
                checkNeeded = false;
                break;
            case "fillInTheBlanks":
                questionLayout.addView(card(title, lang, false));
                for (Answer answer : answers) {
                    // Each answer is one piece of the sentence, in stored order. Pieces flagged
                    // "1" become inputs and the rest become fixed text.
                    TextView piece = answer.isAnswerBlank.equals("1") ? new EditText(this) : new TextView(this);
                    if (piece instanceof EditText) blankInputs.add((EditText) piece);
                    else piece.setText(answer.answerTitle);
                    questionLayout.addView(piece);
                }
                break;
            case "matching":
                questionLayout.addView(card(title, lang, false));
                LinearLayout row = QuizCardFactory.createRow(this, LinearLayout.HORIZONTAL);
                LinearLayout firstHalves = QuizCardFactory.createRow(this, LinearLayout.VERTICAL);
                // The right column is a shuffled copy, so row i's halves usually start out
                // mismatched until the player drags them. Each right card carries its Answer as
                // the tag that checkAnswer reads.
                ArrayList<Answer> secondHalves = new ArrayList<>(answers);
                Collections.shuffle(secondHalves);
                for (int i = 0; i < answers.size(); i++) {
                    firstHalves.addView(card(answers.get(i).answerTitle, answers.get(i).lang, false));
                    View second = card(secondHalves.get(i).answerSecondHalfTitle, null, true);
                    second.setTag(secondHalves.get(i));
                    dragLayout.addView(second);
                }
                row.addView(firstHalves, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                row.addView(dragLayout, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                questionLayout.addView(row);
                break;
            case "ordering":
                questionLayout.addView(card(title, lang, false));
                for (Answer answer : answers) {
                    View item = card(answer.answerTitle, answer.lang, true);
                    // The tag lets checkAnswer read the item's sequenceOrder wherever the player
                    // drags it.
                    item.setTag(answer);
                    dragLayout.addView(item);
                }
                questionLayout.addView(dragLayout);
                break;
            case "speechRecognition":
                questionLayout.addView(card(title, lang, false));
                // The first answer is the phrase to say; with no answers the target is empty.
                final String expected = answers.isEmpty() ? "" : answers.get(0).answerTitle;
                final String expectedLang = answers.isEmpty() ? null : answers.get(0).lang;
                questionLayout.addView(card(expected, expectedLang, false));
                final TextView spoken = new TextView(this);
                ImageButton micButton = new ImageButton(this);
                micButton.setImageResource(R.drawable.ic_mic_black_24dp);
                micButton.setContentDescription(getString(R.string.speak));
                micButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // SpeechInput compares what was heard with expected and reports through
                        // onResult, which writes into the spoken view and scores the question.
                        speechInput.startListening(PlayQuizActivity.this, PlayQuizActivity.this, expected, expectedLang, spoken);
                    }
                });
                questionLayout.addView(micButton);
                questionLayout.addView(spoken);
                checkNeeded = false;
                break;
            default:
                questionLayout.addView(card(title, lang, false));
                for (final Answer answer : answers) {
                    View choice;
                    // Type 1 answers hold an image location in answerTitle, which Picasso loads
                    // into a view 300 pixels tall; other answers become text cards.
                    if (answer.type == 1) {
                        ImageView image = new ImageView(this);
                        image.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 300));
                        Picasso.with(this).load(answer.answerTitle).error(R.drawable.ic_image).into(image);
                        choice = image;
                    } else {
                        choice = card(answer.answerTitle, answer.lang, false);
                    }
                    choice.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A tap scores the question at once: "1" is right and anything else is
                            // wrong, and markAnswer ignores later taps.
                            markAnswer(answer.isAnswerCorrect.equals("1") ? 1.0 : -1.0, answer.answerTitle);
                        }
                    });
                    questionLayout.addView(choice);
                }
                checkNeeded = false;
        }
        nextButton.setVisibility(checkNeeded ? View.VISIBLE : View.GONE);
        // A limit of 0 or less runs no timer.
        startTimer(source.getTimeLimit());
    }

    /**
     * Reads the answers of the current question; each type only reads the values it has.
     */
    private ArrayList<Answer> readAnswers(String orderBy) {
        ArrayList<Answer> list = new ArrayList<>();
        source.loadAnswers(this, orderBy);
        // Follows the source's answer position after loadAnswers until it passes the last answer.
        // Each pass ends with moveToNextAnswer, so the loop moves forward.
        while (!source.isAfterLastAnswer()) {
            Answer answer = new Answer();
            answer.answerTitle = source.getAnswerText();
            answer.lang = source.getAnswerLang();
            // Relies on questionType, which showQuestion assigns before calling here.
            switch (questionType) {
                case "fillInTheBlanks":
                    answer.isAnswerBlank = String.valueOf(source.isAnswerBlank());
                    break;
                case "matching":
                    answer.answerSecondHalfTitle = source.getAnswerSecondHalf();
                    break;
                case "ordering":
                    answer.sequenceOrder = String.valueOf(source.getAnswerOrder());
                    break;
                case "flashcard":
                case "speechRecognition":
                    break;
                default:
                    // Only multiple choice reads the correctness flag and the answer type that the
                    // tap handler and image branch use.
                    answer.isAnswerCorrect = String.valueOf(source.getAnswerIsTrueValue());
                    answer.type = source.getAnswerType();
            }
            list.add(answer);
            source.moveToNextAnswer();
        }
        return list;
    }

    /**
     * The question is the card's front and the answer its back; a tap flips it, then the player
     * says whether they knew it.
     */
    private void showFlashcard(String title, String lang) {
        FrameLayout frame = new FrameLayout(this);
        View front = card(title, lang, false);
        // The front and back are stacked in one frame, and the listener animates between them as
        // the animator runs from 0 to 1.
        View back = card(answers.isEmpty() ? "" : answers.get(0).answerTitle, answers.isEmpty() ? null : answers.get(0).lang, false);
        frame.addView(front);
        frame.addView(back);
        final ValueAnimator flip = ValueAnimator.ofFloat(0f, 1f);
        flip.addUpdateListener(new FlipAnimationListener(front, back));
        frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips only once. After the first tap the self-mark buttons are visible, and
                // after marking, answered is true.
                if (!answered && selfMarkLayout.getVisibility() != View.VISIBLE) {
                    flip.start();
                    selfMarkLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        questionLayout.addView(frame);
        // Until the card is flipped, the result line holds the instruction to tap it.
        resultView.setText(R.string.tap_card_to_flip);
    }

    private void checkAnswer() {
        ArrayList<String> given = new ArrayList<>();
        // Stays true only if every compared part matches.
        Boolean right = true;
        if (questionType.equals("fillInTheBlanks")) {
            int blank = 0;
            for (Answer answer : answers) {
                if (answer.isAnswerBlank.equals("1")) {
                    // Trims and ignores case, so typing " Paris" for "paris" counts as right.
                    // Every blank must match for the question to count.
                    String typed = blankInputs.get(blank++).getText().toString().trim();
                    right &= typed.equalsIgnoreCase(answer.answerTitle.trim());
                    given.add(typed);
                } else {
                    // Fixed pieces go into the recorded answer as well, so answerGiven reads as
                    // the whole filled-in sentence.
                    given.add(answer.answerTitle);
                }
            }
            markAnswer(right ? 1.0 : -1.0, android.text.TextUtils.join(" ", given));
            return;
        }
        int previousOrder = Integer.MIN_VALUE;
        for (int i = 0; i < dragLayout.getChildCount(); i++) {
            Answer placed = (Answer) dragLayout.getChildAt(i).getTag();
            if (questionType.equals("matching")) {
                // Compares position by position: the dragged card at row i must carry the same
                // second half as the answer shown on the left at row i.
                right &= placed.answerSecondHalfTitle.equals(answers.get(i).answerSecondHalfTitle);
                given.add(answers.get(i).answerTitle + " - " + placed.answerSecondHalfTitle);
            } else {
                int order = Integer.parseInt(placed.sequenceOrder);
                // The order is right when sequenceOrder never decreases down the list. For
                // example, 1, 2, 3 passes, while 2, 1, 3 fails because 1 < 2. Items with equal
                // orders are accepted in either arrangement.
                right &= order >= previousOrder;
                previousOrder = order;
                given.add(placed.answerTitle);
            }
        }
        markAnswer(right ? 1.0 : -1.0, android.text.TextUtils.join(", ", given));
    }

    /**
     * Records the current player's result for this question: 1 right, -1 wrong, 0 when the time
     * ran out.
     */
    private void markAnswer(Double result, String answerGiven) {
        // Only the first result counts. A later tap, speech result, or timer firing is ignored.
        if (answered) return;
        answered = true;
        if (timer != null) timer.cancel();
        // Disabling the drag layout stops cards from being reordered once the question is scored.
        dragLayout.setEnabled(false);

        QuestionScore questionScore = new QuestionScore();
        questionScore.result = result;
        questionScore.answerGiven = answerGiven;
        // Both extra ids take the current time in milliseconds.
        questionScore.firstExtraId = System.currentTimeMillis();
        questionScore.secondExtraId = questionScore.firstExtraId;
        Question question = new Question();
        long questionId = source.getQuestionId();
        // A negative id means the question has no local copy, so localId stays null and saveScore
        // skips its QuestionScore.
        question.localId = questionId < 0 ? null : String.valueOf(questionId);
        question.name = source.getQuestionTitle();
        question.explanation = source.getExplanation();
        questionScore.question = question;
        questionScore.localQuestionId = question.localId;
        highscore.questionScores.add(questionScore);

        int message;
        // The sign decides the counter: above 0 is right, below 0 is wrong, and exactly 0 (a
        // timeout) is skipped.
        if (result > 0) {
            highscore.numberCorrect++;
            message = R.string.right_answer;
        } else if (result < 0) {
            highscore.numberWrong++;
            message = R.string.wrong_answer;
        } else {
            highscore.numberSkipped++;
            message = R.string.time_is_up;
        }
        String explanation = question.explanation;
        // The explanation, when there is one, goes on a new line under the verdict.
        resultView.setText(explanation == null || explanation.isEmpty() ? getString(message)
                : getString(message) + "\n" + explanation);
        selfMarkLayout.setVisibility(View.GONE);
        nextButton.setText(R.string.next);
        nextButton.setVisibility(View.VISIBLE);
    }

    private void nextQuestion() {
        // Returns false after the last question, which ends this player's turn.
        if (source.moveToNextQuestion()) {
            showQuestion();
            return;
        }
        // The score is saved before playerIndex moves on, so it belongs to the player who just
        // finished.
        saveScore();
        playerIndex++;
        if (playerIndex < players.size()) {
            startPlayerTurn();
            return;
        }
        Intent intent = new Intent(this, HighScoreActivity.class);
        // Online games pass -2 together with the in-memory highscores list, since their scores
        // belong to no local quiz.
        intent.putExtra("mOfflineQuizDbIndex", online ? -2 : offlineQuizId);
        if (online) intent.putExtra("mOnlineScoreModel", highscores);
        startActivity(intent);
        finish();
    }

    /**
     * Saves the player's Highscore and the QuestionScores of the questions that have a local
     * copy, as the score sync does.
     */
    private void saveScore() {
        int total = highscore.questionScores.size();
        highscore.questionCount = (double) total;
        // Percentage of scored questions that were right: 3 right out of 4 gives 75.0, and no
        // scored questions gives 0.
        highscore.percentage = total == 0 ? 0 : highscore.numberCorrect * 100.0 / total;
        highscore.firstExtraId = System.currentTimeMillis();
        highscore.secondExtraId = highscore.firstExtraId;
        HighScoreStore.saveHighScore(highscore, highscore.user, quiz);
        for (QuestionScore questionScore : highscore.questionScores) {
            // Only questions with a local id get a QuestionScore row; the Highscore itself is
            // always saved.
            if (questionScore.question.localId != null) {
                QuestionScoreStore.saveQuestionScore(questionScore, highscore, questionScore.question);
            }
        }
        highscores.add(highscore);
    }

    private void startTimer(int seconds) {
        // Any running timer is cancelled first, so the previous question's timeout cannot score
        // this one.
        if (timer != null) timer.cancel();
        timer = null;
        timerView.setText("");
        if (seconds <= 0) return;
        timer = new CountDownTimer(seconds * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up to whole seconds, so 4200 ms left shows 5 and the display stays at 1
                // through the last second.
                timerView.setText(String.valueOf((millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                timerView.setText("0");
                // Expiry scores 0, which counts as skipped. If the question was already answered,
                // markAnswer had cancelled this timer.
                markAnswer(0.0, null);
            }
        }.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so that SpeechInput can read the recognizer's result and call onResult.
        speechInput.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResult(String text, Boolean successful, TextView resultText, Boolean cancelled) {
        // A cancelled recognition scores nothing and leaves the question open for another try.
        if (cancelled) return;
        resultText.setText(text);
        // The recognizer's verdict decides right or wrong, and the heard text is recorded as the
        // answer.
        markAnswer(successful ? 1.0 : -1.0, text);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onFinish from calling markAnswer after the screen is gone.
        if (timer != null) timer.cancel();
        audioPlayer.stopIfPlaying();
        super.onDestroy();
    }

    @Override
    public void highlightRange(final TextView view, final int startIndex, final int endIndex, int frame) {
        // Called from the speech engine's thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SpannableString text = new SpannableString(view.getText().toString());
                // Ranges outside the text or empty ranges are skipped. The span covers startIndex
                // up to but not including endIndex on a fresh copy of the text, so any earlier
                // highlight is dropped.
                if (endIndex > text.length() || startIndex < 0 || startIndex >= endIndex) return;
                text.setSpan(new BackgroundColorSpan(getResources().getColor(R.color.colorAccent)), startIndex, endIndex, 0);
                view.setText(text);
            }
        });
    }

    @Override
    public void clearHighlight(TextView view) {
        // Setting the text from its plain string removes every span.
        view.setText(view.getText().toString());
    }
}
