/*
 * Callback that receives a chosen question type string and question id.
 */
package com.pridevel.pridevel.sceneMakeQuiz.typeselect;

public interface QuizTypeListener {
    void onTypeSelected(String type, long questionId);
}
