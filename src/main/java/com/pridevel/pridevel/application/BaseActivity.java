/*
 * Base activity that adds a slide animation to each startActivity(Intent) call and each finish. It
 * calls overridePendingTransition right after the framework call so the animation applies to that
 * transition.
 */
package com.pridevel.pridevel.application;

import ac.topgrade.android.course.R;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    public void finish() {
        super.finish();
        applyExitTransition();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        applyEnterTransition();
    }

    /**
     * Subclasses may override either hook to change or drop the animation.
     */
    protected void applyEnterTransition() {
        //when a new activity is started
        overridePendingTransition(R.animator.slide_from_right, R.animator.slide_to_left);
    }

    protected void applyExitTransition() {
        //when going to go back to a previous activity
        overridePendingTransition(R.animator.slide_from_left, R.animator.slide_to_right);
    }
}
