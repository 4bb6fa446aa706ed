/*
 * Checks that the feedback is not blank, then offers the email apps that handle a mailto: URI. The
 * subject is built from the app name and the screen title, and the body is the feedback. The
 * activity closes itself once the chooser is open.
 */
package com.pridevel.pridevel.sceneMisc;

import ac.topgrade.android.course.R;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.pridevel.pridevel.application.BaseActivity;

/**
 * Takes the user's feedback and hands it to an email app of their choice.
 */
public class FeedbackActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        final EditText feedbackEditText = findViewById(R.id.feedbackEditText);
        findViewById(R.id.sendFeedbackButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String feedback = feedbackEditText.getText().toString().trim();
                // Input that is only whitespace trims to empty, so it is refused and the hint is
                // shown as the field's error.
                if (feedback.isEmpty()) {
                    feedbackEditText.setError(getString(R.string.feedback_hint));
                    return;
                }
                // ACTION_SENDTO with a bare "mailto:" limits the chooser to email apps, and no
                // recipient is filled in.
                Intent email = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
                email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " - "
                        + getString(R.string.title_activity_feedback));
                email.putExtra(Intent.EXTRA_TEXT, feedback);
                // Wrapping the intent in a chooser makes the user pick an app each time.
                startActivity(Intent.createChooser(email, getString(R.string.title_activity_feedback)));
                // The screen closes as soon as the chooser starts, whether or not the mail is then
                // sent.
                finish();
            }
        });
    }
}
