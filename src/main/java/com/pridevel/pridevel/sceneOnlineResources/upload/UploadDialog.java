/*
 * Shows a progress dialog for an upload, with its own title text, progress text and spinner.
 * newInstance stores the title in the fragment arguments, and onCreateDialog reads it back,
 * inflates the layout and keeps the built AlertDialog in a field. The public setters change views
 * through that field, so they work only after onCreateDialog has run. Pressing Close tells the
 * host activity to refresh its data if it is an OnlineResourcesActivity.
 */
package com.pridevel.pridevel.sceneOnlineResources.upload;

import ac.topgrade.android.course.R;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pridevel.pridevel.sceneOnlineResources.OnlineResourcesActivity;

public class UploadDialog extends DialogFragment
{
    /**
     * Stays null until onCreateDialog runs, so calling setProgressText, setDialogTitle or
     * setProgressVisible earlier throws a NullPointerException.
     */
    AlertDialog dialog = null;
    String title = "";

    public static UploadDialog newInstance(String title)
    {
        UploadDialog frag = new UploadDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        frag.setArguments(args);

        return frag;
    }

    public void setProgressText(String s)
    {
        ((TextView) dialog.findViewById(R.id.progressTextView)).setText(s);
    }

    public void setDialogTitle(String s)
    {
        ((TextView) dialog.findViewById(R.id.dialogCustomTitleTV)).setText(s);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        title = getArguments().getString("title");

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View alertV = inflater.inflate(R.layout.upload_dialog, null);

        // The fragment is kept across configuration changes, and onDestroyView checks this flag.
        setRetainInstance(true);

        // Below Lollipop the spinner's indeterminate drawable is tinted green_mid with SRC_IN, and
        // newer versions keep the drawable's own colours.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            ProgressBar progressBar = alertV.findViewById(R.id.progressBar);
            int colourMid = progressBar.getContext().getResources().getColor(R.color.green_mid);
            progressBar.getIndeterminateDrawable().setColorFilter(colourMid, PorterDuff.Mode.SRC_IN);
        }

        dialog = new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.ic_supervisor_account_white_18dp)
                .setTitle("")
                .setNegativeButton("Close", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        // Other host activities get no callback, and the dialog simply closes.
                        if (getActivity() instanceof OnlineResourcesActivity)
                        {
                            ((OnlineResourcesActivity) getActivity()).onDataChanged();
                        }
                    }
                })
                .setView(alertV)
                .create();


        TextView dialogTitle = alertV.findViewById(R.id.dialogCustomTitleTV);
        // For example, the title "Maths" shows "Uploading Maths" until setDialogTitle replaces it.
        dialogTitle.setText("Uploading " + title);

        return dialog;
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        // Clearing the dismiss message only for a retained fragment means tearing down the view
        // sends no dismiss message.
        if (dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }

    public void setProgressVisible(Boolean visible)
    {
        // A null Boolean throws here when it is unboxed.
        if (visible)
        {
            dialog.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        }
        else
        {
            dialog.findViewById(R.id.progressBar).setVisibility(View.GONE);
        }
    }
}
