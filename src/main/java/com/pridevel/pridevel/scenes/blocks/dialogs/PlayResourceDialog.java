/*
 * Shows a dialog that names a quiz resource and offers close and play buttons. Play fetches the
 * full resource through a ResourceRepository and, on success, opens PlayersActivity with the
 * fetched quiz. The caller must set resource and activity before the dialog is created, because
 * onCreateDialog reads both. onCreateDialog stores dialogView and dialog, and setupButtons,
 * showLoading and onResourceFetched later reuse them. The dialog passes itself as the
 * MediaCallback, so fetch results come back to onResourceFetched, which either leaves for the
 * player or swaps the loading row back for the buttons.
 */
package com.pridevel.pridevel.scenes.blocks.dialogs;

import ac.topgrade.android.course.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.pridevel.pridevel.model.Quiz;
import com.pridevel.pridevel.model.QuizPage;
import com.pridevel.pridevel.network.media.MediaCallback;
import com.pridevel.pridevel.network.media.ResourceRepository;
import com.pridevel.pridevel.scenePlay.PlayersActivity;

import java.net.HttpURLConnection;

public class PlayResourceDialog extends DialogFragment implements MediaCallback {

    /**
     * Set by the caller before showing: quizTitle labels the dialog, and id and questions decide
     * whether play may fetch.
     */
    public Quiz resource;
    /**
     * Host activity, used to build and inflate the dialog, show toasts and start the player;
     * onCreateDialog fails if it is unset.
     */
    public Activity activity;
    /**
     * Created on the first play click and reused when the user retries after a failed fetch.
     */
    private ResourceRepository repository;
    private AlertDialog dialog;
    private View dialogView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        dialogView = activity.getLayoutInflater()
                .inflate(R.layout.dialog_play_resource, null);
        // Below Lollipop the indeterminate drawable is tinted green_mid through a colour filter;
        // later versions leave it as the layout sets it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ProgressBar progressBar = (ProgressBar) dialogView.findViewById(R.id.progressBar);
            progressBar.getIndeterminateDrawable().setColorFilter(progressBar.getContext().
                    getResources().getColor(R.color.green_mid), PorterDuff.Mode.SRC_IN);
        }
        TextView resourceNameTV = (TextView) dialogView.findViewById(R.id.resourceName);
        resourceNameTV.setText(resource.quizTitle);
        builder.setView(dialogView);
        dialog = builder.create();
        // Buttons are wired after create() so the close and play handlers can dismiss this exact
        // dialog instance.
        setupButtons(dialogView, dialog);
        return dialog;
    }

    private void setupButtons(View dialogView, final AlertDialog alertDialog) {
        View close = dialogView.findViewById(R.id.closeBtn);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        // Captured here because inside the anonymous listener below, this refers to the listener,
        // not the dialog.
        final MediaCallback callback = this;
        View playBtn = dialogView.findViewById(R.id.playBtn);
        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Play needs a non-null id and at least one question; a resource whose questions
                // list is empty has size 0, so it gets the toast and the dialog closes without a
                // fetch.
                if (resource.questions != null
                        && resource.id != null
                        && resource.questions.size() > 0) {
                    // The loading row stays up until onResourceFetched runs: failure restores the
                    // buttons, and success dismisses the dialog.
                    showLoading(true);
                    if (repository == null) {
                        repository = new ResourceRepository(v.getContext());
                    }
                    repository.fetchResource(activity, resource.id, callback);
                } else {
                    Toast.makeText(activity,
                            "This resource has no question to play.", Toast.LENGTH_LONG).show();
                    alertDialog.dismiss();
                }
            }
        });
    }

    /**
     * Only onResourceFetched carries the fetch result for this dialog; the other MediaCallback
     * methods are left empty.
     */
    @Override
    public void onResourceUploaded(Context context, int requestCode, Quiz quiz, String imagePath) {
    }

    @Override
    public void onPageLoadStarted(Boolean on, View image) {
    }

    @Override
    public void onResourceFetched(Context context, int responseCode, Quiz quiz) {
        // Only responseCode 200 with a non-null quiz counts as success. Any other result restores
        // the buttons so the user can retry.
        if (quiz != null && responseCode == HttpURLConnection.HTTP_OK) {
            // The quiz returned by the fetch, not the resource field, is handed on under the extra
            // key mOnlineQuizModel.
            Intent playIntent = new Intent(activity,
                    PlayersActivity.class);
            playIntent.putExtra("mOnlineQuizModel", quiz);
            activity.startActivity(playIntent);
            dialog.dismiss();
        } else {
            showLoading(false);
            Toast.makeText(activity,
                    "Unable to get resource data, please check your internet " +
                            "connection and try again.", Toast.LENGTH_LONG)
                    .show();
        }
    }

    @Override
    public void onPageLoaded(Context context, int i, QuizPage page,
                           Boolean reverseLookup, View imageButton) {

    }

    /**
     * Looks both rows up again on each call, so it needs dialogView from onCreateDialog; true
     * hides optionsLL and shows loadingLL, and false does the reverse.
     */
    private void showLoading(Boolean on) {
        LinearLayout playBar = (LinearLayout) dialogView.findViewById(R.id.optionsLL);
        LinearLayout loading = (LinearLayout) dialogView.findViewById(R.id.loadingLL);

        if (on) {
            playBar.setVisibility(View.GONE);
            loading.setVisibility(View.VISIBLE);
        } else {
            playBar.setVisibility(View.VISIBLE);
            loading.setVisibility(View.GONE);
        }
    }
}
