/*
 * Shows the new-question screen by inflating its layout, adding nothing beyond what BaseActivity
 * provides.
 */
package com.pridevel.pridevel.sceneMakeQuestion;

import ac.topgrade.android.course.R;

import android.os.Bundle;

import com.pridevel.pridevel.application.BaseActivity;

public class NewQuestionActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_question);
    }
}
