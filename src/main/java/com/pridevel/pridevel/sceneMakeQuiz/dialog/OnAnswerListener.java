package com.pridevel.pridevel.sceneMakeQuiz.dialog;

/**
 * Receives the statement typed in TrueFalseDialog and whether it is true.
 */
public interface OnAnswerListener {
    void onAnswer(String question, Boolean answer);
}
