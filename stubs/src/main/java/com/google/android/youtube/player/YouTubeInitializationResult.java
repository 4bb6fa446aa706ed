package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/**
 * Stand-in for the initialization result of the YouTube Android Player API, which no registry
 * serves. Only the member the app calls: a dialog that tells of the failure.
 */
public class YouTubeInitializationResult {

    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("The video player could not start: no developer key.")
                .create();
    }
}
