/*
 * Shows a single text field in an AlertDialog and reports its text to the OnAnswerListener given
 * to newInstance. The positive button reports true and the negative button reports false, so the
 * choice of button is the answer. The text is read when a button is clicked, not when the dialog
 * is built.
 */
package com.pridevel.pridevel.sceneMakeQuiz.dialog;

import ac.topgrade.android.course.R;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

/**
 * Asks for a true/false statement; the True and False buttons hand it to the listener with its
 * truth value. Closing the dialog otherwise leaves the multiple-choice editor empty.
 */
public class TrueFalseDialog extends DialogFragment {

    /**
     * Set only by newInstance, and both button handlers call it.
     */
    private OnAnswerListener listener;

    /**
     * Create the dialog through this method so that the listener is attached before the dialog is
     * shown.
     */
    public static TrueFalseDialog newInstance(OnAnswerListener listener) {
        TrueFalseDialog fragment = new TrueFalseDialog();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The EditText is built in code and captured by both handlers, which read whatever it
        // holds at click time.
        final EditText questionEditText = new EditText(getActivity());
        questionEditText.setHint(R.string.Enter_the_question_text);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.Question)
                .setView(questionEditText)
                .setPositiveButton(R.string.True, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is passed as typed, not trimmed, so an empty statement is
                        // reported too.
                        listener.onAnswer(questionEditText.getText().toString(), true);
                    }
                })
                .setNegativeButton(R.string.False, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Same as the True button, but with false as the truth value.
                        listener.onAnswer(questionEditText.getText().toString(), false);
                    }
                })
                .create();
    }
}
