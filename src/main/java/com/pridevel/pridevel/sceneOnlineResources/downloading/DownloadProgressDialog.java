/*
 * Shows a retained progress dialog for one resource, whose name comes from the arguments Bundle.
 * Inside the inflated layout are a loading panel, an error panel and a completion panel. The
 * caller creates the dialog through newInstance and later reports the outcome by calling
 * showResult with a response code. That call hides the loading panel, shows the error or complete
 * panel and enables Close. showResult uses the dialog and errorText fields set in onCreateDialog,
 * so it can only be called after the dialog has been created.
 */
package com.pridevel.pridevel.sceneOnlineResources.downloading;

import ac.topgrade.android.course.R;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.net.HttpURLConnection;

public class DownloadProgressDialog extends DialogFragment {
    AlertDialog dialog = null;
    TextView nameText = null;
    TextView errorText = null;
    public DownloadProgressDialog() {
        // Required empty public constructor
    }

    /**
     * The name goes into the arguments Bundle, not a field, so it survives the framework
     * re-creating the fragment. onCreateDialog reads it back under the same key.
     */
    public static DownloadProgressDialog newInstance(String name) {
        DownloadProgressDialog downloadFragment = new DownloadProgressDialog();
        Bundle args = new Bundle();
        args.putString("resourceName", name);
        downloadFragment.setArguments(args);
        return downloadFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // 1. Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // 2. Chain together various setter methods to set the dialog characteristics
        String resourceName = getArguments().getString("resourceName");
        // For example, a name of Algebra gives "Downloading Algebra"; a missing argument would
        // show "Downloading null".
        String statusText = "Downloading " + resourceName;
        // Retaining the instance keeps this fragment and its view fields across configuration
        // changes, so a later showResult reaches the same object; onDestroyView checks this flag.
        setRetainInstance(true);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.downloading_dialog, null);
        // progress Bar Old Android Fix
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            // change progress bar colour
            ProgressBar progressBar = dialogView.findViewById(R.id.progressBar);
            Drawable progressDrawable = progressBar.getIndeterminateDrawable();

            // Only below Lollipop, tints the indeterminate spinner with the app green using
            // SRC_IN, through the single-argument getColor available on those versions.
            progressDrawable.setColorFilter(progressBar.
                            getContext().
                            getResources().
                            getColor(R.color.green_mid),
                    PorterDuff.Mode.SRC_IN);
        }

        nameText = dialogView.findViewById(R.id.resourceNameTV);
        nameText.setText(statusText);
        errorText = dialogView.findViewById(R.id.errorTV);

        builder.setIcon(R.drawable.ic_cloud_black_24)
                .setTitle(resourceName)
                .setNegativeButton(R.string.close, null)
                .setView(dialogView);

        // 3. Get the AlertDialog from create()
        dialog = builder.create();
        // getWindow may return null. Resizing, when a window exists, keeps the content above the
        // soft keyboard.
        if(dialog.getWindow() != null){
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        return dialog;
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();

        // Keep the retained dialog from being dismissed when its view is destroyed
        if ((dialog != null) && getRetainInstance())
            dialog.setDismissMessage(null);

        super.onDestroyView();
    }

    /**
     * Switches between the loading panel and the error panel and clears any earlier error. Close
     * is enabled only when not loading, and the completion panel is left as it is.
     */
    private void setLoadingState(Boolean show){
        errorText.setText("");
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(!show);
        if(show){
            dialog.findViewById(R.id.loadingLL).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.errorLL).setVisibility(View.GONE);
        } else {
            dialog.findViewById(R.id.loadingLL).setVisibility(View.GONE);
            dialog.findViewById(R.id.errorLL).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 200 shows the complete panel, -1 a connection message, 401 an authentication message, and
     * any other code a generic failure. The first setLoadingState(false) already enables Close and
     * shows the error panel, which the success branch hides again.
     */
    public void showResult(int responseCode) {
        setLoadingState(false);
        if(responseCode == HttpURLConnection.HTTP_OK){
            // successful download
            dialog.findViewById(R.id.errorLL).setVisibility(View.GONE);
            dialog.findViewById(R.id.loadingLL).setVisibility(View.GONE);
            dialog.findViewById(R.id.completeLL).setVisibility(View.VISIBLE);
        } else if(responseCode == -1){
            setLoadingState(false);
            errorText.setText("Download failed, please check your internet connection and try again.");
        } else if(responseCode == HttpURLConnection.HTTP_UNAUTHORIZED){
            // failed unauthenticated
            setLoadingState(false);
            errorText.setText("Download failed, unauthenticated - please try again.");
        } else {
            setLoadingState(false);
            errorText.setText("Download Failed. Please contact us about the problem or try again.");
        }
    }
}
