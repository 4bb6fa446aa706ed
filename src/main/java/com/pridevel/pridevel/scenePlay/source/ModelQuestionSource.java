/*
 * Serves the questions and answers of a Quiz model held in memory, tracking position with a
 * question index and an answer index. loadQuestions resets to the first question, optionally
 * shuffles, and in Quick mode trims the question list. loadAnswers resets the answer index and may
 * switch reading to a shuffled copy of the current question's answers. Getters then read the
 * question at questionIndex and the answer at answerIndex. Media paths are joined to the content
 * server's base, and the question id is always -1.
 */
package com.pridevel.pridevel.scenePlay.source;

import android.content.Context;

import com.pridevel.pridevel.data.BaseApiService;
import com.pridevel.pridevel.database.QuestionDao;
import com.pridevel.pridevel.model.Answer;
import com.pridevel.pridevel.model.Question;
import com.pridevel.pridevel.model.Quiz;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class ModelQuestionSource implements QuestionSource {

    private Quiz quizModel;
    /**
     * Set by loadAnswers; while true, answers are read from the shuffled answerList instead of the
     * original answers.
     */
    private Boolean randomized = false;
    /**
     * Whether loadQuestions shuffles the question order.
     */
    private Boolean shuffle;
    /**
     * Index into quizModel.questions; moveToNextQuestion never moves it past the last question.
     */
    private int questionIndex;
    /**
     * Ranges from 0 up to the answer count, where a value equal to the count means past the last
     * answer.
     */
    private int answerIndex;

    public ModelQuestionSource(Quiz model, Boolean shuffle) {
        this.shuffle = shuffle;
        quizModel = model;
    }

    private List<Answer> getCurrentAnswers() {
        List<Answer> answers = quizModel.questions.get(questionIndex).answers;
        if(randomized) {
            answers = quizModel.questions.get(questionIndex).answerList;
        }
        return answers;
    }

    @Override
    public void loadQuestions(Context context, String gameMode, int questionCount, int playerId) {
        questionIndex = 0;
        //prevent causing side effects on reused quiz model
        List<Question> questions = new ArrayList<>(quizModel.questions);
        if(shuffle){
            Collections.shuffle(questions);
        }
        // The copy, shuffled or not, replaces the model's question list, so every getter reads the
        // new order.
        quizModel.questions = questions;

        // Read after the replacement, so it counts the full list before any Quick trimming.
        int totalNumberOfQuestions = getQuestionCount();

        if(gameMode.equals("Quick") && questionCount < totalNumberOfQuestions){
            Random r = new Random();

            // Removes random questions until questionCount remain from the copy, which the
            // getters read from then on.
            while (questions.size() > questionCount){
                // For example, 10 questions with a count of 4 lose six random entries, one at a
                // time.
                int randomNumber = r.nextInt(questions.size());
                questions.remove(randomNumber);
            }
        }
    }

    @Override
    public String getAnswerText() {
        String answerText;
        // Ordering questions show the second-half title as the answer text.
        if (getQuestionType().equals("ordering")) {
            answerText = getCurrentAnswers().get(answerIndex)
                    .answerSecondHalfTitle;
        } else {
            answerText = getCurrentAnswers().get(answerIndex)
                    .answerTitle;
        }
        // answer type 1 holds an image path relative to the content server
        if(getAnswerType() == 1 &&
                answerText !=null && answerText.length()>1){
            // A leading slash is replaced by the server base, so "/img/a.png" becomes the base
            // followed by "img/a.png"; a one-character value is left unchanged.
            if(answerText.charAt(0)=='/'){
                answerText = answerText.replaceFirst("/",BaseApiService.serverUrl("https://quiz-content.example/"));
            }else{
                answerText = BaseApiService.serverUrl("https://quiz-content.example/") + answerText;
            }

        }
        return answerText;
    }

    @Override
    public int getAnswerIsTrueValue() {
        // Parses the stored string; a non-numeric value throws NumberFormatException.
        return Integer.valueOf(getCurrentAnswers().get(answerIndex).isAnswerCorrect);
    }

    @Override
    public Long getQuestionId() {
        return -1L;
    }

    @Override
    public String getQuestionTitle() {
        return quizModel.questions.get(questionIndex).name;
    }

    @Override
    public int getQuestionNumber() {
        return questionIndex + 1;
    }

    @Override
    public String getExplanation() {
        return quizModel.questions.get(questionIndex).explanation;
    }

    @Override
    public void moveToNextAnswer() {
        // Stops at the answer count, so isAfterLastAnswer becomes true and stays true.
        if(getCurrentAnswers().size()>answerIndex) answerIndex++;
    }

    @Override
    public String getImagePath() {
        String imagePath = quizModel.questions.get(questionIndex).imagePath;
        // Null, empty or one-character paths give null; other paths are joined to the server base
        // as in getAnswerText.
        if (imagePath != null && imagePath.length() > 1) {
            if (imagePath.charAt(0) == '/') {
                imagePath = imagePath.replaceFirst("/", BaseApiService.serverUrl("https://quiz-content.example/"));
            } else {
                imagePath = BaseApiService.serverUrl("https://quiz-content.example/") + imagePath;
            }
        } else {
            imagePath = null;
        }
        return imagePath;
    }

    @Override
    public int isAnswerBlank() {
        int blank = 1;
        // "on" (the web form), "0" (a quiz uploaded from the app) and no value give 0; any other
        // value gives 1, as answer_is_blank stores them.
        String value = getCurrentAnswers().get(answerIndex).isAnswerBlank;
        if(value == null || value.equals("on") || value.equals("0")){
            blank = 0;
        }
        return blank;
    }

    @Override
    public int getAnswerOrder() {
        return Integer.valueOf(getCurrentAnswers().get(answerIndex).sequenceOrder);
    }

    @Override
    public String getQuestionType() {
        return QuestionDao.getQuestionTypeName(quizModel.questions.get(questionIndex).answerTypeId);
    }

    @Override
    public int getAnswerType() {
        return getCurrentAnswers().get(answerIndex).type;
    }

    @Override
    public int getQuestionCount() {
        return quizModel.questions.size();
    }

    @Override
    public String getQuizTitle() {
        return quizModel.quizTitle;
    }

    @Override
    public String getAnswerSecondHalf() {
        return getCurrentAnswers().get(answerIndex).answerSecondHalfTitle;
    }

    @Override
    public String getQuestionLang() {
        return quizModel.questions.get(questionIndex).lang;
    }

    @Override
    public int getTimeLimit() {
        String seconds = quizModel.questions.get(questionIndex).timeSeconds;
        String minutes = quizModel.questions.get(questionIndex).timeMinutes;
        int secLimit = 0;
        int minLimit = 0;

        // Missing or empty parts count as 0; "30" seconds and "2" minutes give 150.
        if (seconds != null && !seconds.equals("")) {
            secLimit = Integer.parseInt(seconds);
        }
        if (minutes != null && !minutes.equals("")) {
            minLimit = Integer.parseInt(minutes);
        }

        return secLimit + minLimit * 60;
    }

    @Override
    public Boolean isAfterLastAnswer() {
        return !(getCurrentAnswers().size() > answerIndex);
    }

    @Override
    public Boolean moveToNextQuestion() {
        // Refuses to move past the last question. answerIndex is not reset here, so loadAnswers
        // must follow.
        if(quizModel.questions.size()>questionIndex+1){
            questionIndex++;
            return true;
        }
        return false;
    }

    @Override
    public String getAnswerLang() {
        return getCurrentAnswers().get(answerIndex).lang;
    }

    @Override
    public String getAudioPath() {
        String audioPath = quizModel.questions.get(questionIndex).audioPath;
        if (audioPath != null && audioPath.length() > 1) {
            if (audioPath.charAt(0) == '/') {
                audioPath = audioPath.replaceFirst("/", BaseApiService.serverUrl("https://quiz-content.example/"));
            } else {
                audioPath = BaseApiService.serverUrl("https://quiz-content.example/") + audioPath;
            }
        } else {
            audioPath = null;
        }
        return audioPath;
    }

    @Override
    public void loadAnswers(Context context, String orderBy) {
        answerIndex = 0;
        // Only the exact "RANDOM()" is honoured; any other order keeps the model's answer order.
        if(orderBy!= null && orderBy.equals("RANDOM()")) {
            // initialize the new shuffled list if needed
            quizModel.questions.get(questionIndex).answerList = new ArrayList<>();
            //iterating through all answers of a question
            for (Answer answer : quizModel.questions.get(questionIndex).answers) {
                quizModel.questions.get(questionIndex).answerList.add(answer);
            }
            //Collections.shuffle - the list of answers will be shuffled
            Collections.shuffle(quizModel.questions.get(questionIndex).answerList);
            //If the answer list is shuffled, we should use the new list
            randomized = true;
        }else {
            randomized = false;
        }
    }
}
