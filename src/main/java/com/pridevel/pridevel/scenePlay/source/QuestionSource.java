package com.pridevel.pridevel.scenePlay.source;

import android.content.Context;

/**
 * Iterates over a quiz's questions and their answers. Call loadQuestions first, then loadAnswers
 * for each question, read answers until isAfterLastAnswer, then call moveToNextQuestion.
 */
public interface QuestionSource {

    /**
     * Loads questions and processes them according to some parameters
     * @param context is current context
     * @param gameMode depends on chosen game mode (Standard, Quick, Smart)
     * @param questionCount number of questions to play in Quick mode
     * @param playerDbIndex player whose previous results are used in Smart mode
     */
    void loadQuestions(Context context, String gameMode, int questionCount, int playerDbIndex);

    /**
     * Text of the current answer.
     */
    String getAnswerText();

    /**
     * Correctness value of the current answer.
     */
    int getAnswerIsTrueValue();

    /**
     * @return question id in the local database, -1 for online quizzes
     */
    Long getQuestionId();

    /**
     * @return question title
     */
    String getQuestionTitle();

    /**
     * One-based number of the current question.
     */
    int getQuestionNumber();

    /**
     * @return question explanation from quiz model (online quiz) or question database (offline quiz)
     */
    String getExplanation();

    /**
     * Advances to the next answer of the current question.
     */
    void moveToNextAnswer();

    /**
     * @return path to image of the current question
     */
    String getImagePath();

    /**
     * @return whether the current answer is blank
     */
    int isAnswerBlank();

    int getAnswerOrder();

    String getQuestionType();

    int getAnswerType();

    /**
     * @return number of questions in current quiz
     */
    int getQuestionCount();

    String getQuizTitle();

    /**
     * @return second half of answer (for ordering question type)
     */
    String getAnswerSecondHalf();

    /**
     * @return language of current question
     */
    String getQuestionLang();

    /**
     * @return number of seconds for answering the question
     */
    int getTimeLimit();

    /**
     * @return true once all answers of the current question have been read
     */
    Boolean isAfterLastAnswer();

    /**
     * @return true if moved to the next question
     */
    Boolean moveToNextQuestion();

    /**
     *
     * @return current answer language
     */
    String getAnswerLang();

    String getAudioPath();

    /**
     * Loads the answers of the current question. An orderBy of "RANDOM()" shuffles them, null
     * keeps the stored order.
     */
    void loadAnswers(Context context, String orderBy);

}
