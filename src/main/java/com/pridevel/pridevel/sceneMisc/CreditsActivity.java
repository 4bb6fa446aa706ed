/*
 * Shows the credits string in the shared single-text page layout, and the screen does nothing
 * more.
 */
package com.pridevel.pridevel.sceneMisc;

import ac.topgrade.android.course.R;

import android.os.Bundle;
import android.widget.TextView;

import com.pridevel.pridevel.application.BaseActivity;

/**
 * Credits the libraries the app is built with.
 */
public class CreditsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout is shared with the FAQ screen; only the string differs.
        setContentView(R.layout.activity_text_page);
        ((TextView) findViewById(R.id.pageText)).setText(R.string.credits_text);
    }
}
