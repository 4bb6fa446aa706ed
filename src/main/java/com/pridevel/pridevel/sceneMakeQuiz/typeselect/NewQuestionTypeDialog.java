/*
 * Shows a dialog offering six question types for the question whose id is passed to newInstance.
 * Tapping a type button announces the chosen type and that id through QuizTypeBroadcaster and then
 * closes the dialog, while Cancel only closes it. The id travels in the fragment arguments, so it
 * is still there when the framework recreates the fragment.
 */
package com.pridevel.pridevel.sceneMakeQuiz.typeselect;

import ac.topgrade.android.course.R;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

public class NewQuestionTypeDialog extends DialogFragment {

    /**
     * Set in onCreateDialog and handed back to the framework, which shows it.
     */
    AlertDialog dialog = null;

    /**
     * Kept empty because the framework recreates fragments through a no-argument constructor.
     * Per-instance data must go through the arguments set by newInstance instead.
     */
    public NewQuestionTypeDialog() {
    }

    public static NewQuestionTypeDialog newInstance(long questionId) {
        NewQuestionTypeDialog fragment = new NewQuestionTypeDialog();
        Bundle args = new Bundle();
        args.putLong("questionId", questionId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with a null parent because the hosting dialog does not exist yet; setView
        // attaches the view afterwards.
        View rootView = inflater.inflate(R.layout.select_new_question_type_dialog, null);
        // Reads the id stored by newInstance. A fragment built with the bare constructor has no
        // arguments, so getArguments() returns null and this line throws.
        final long questionId = getArguments().getLong("questionId");
        dialog = new AlertDialog.Builder(getActivity())
                        .setTitle("Add Question")
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dismiss();
                            }
                        })
                        .setView(rootView)
                        .create();
        // Lets the dialog resize when the soft keyboard opens, so the buttons stay visible. The
        // null check skips this when the dialog has no window.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        rootView.findViewById(R.id.orderingTypeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Broadcasting before dismiss is harmless because the broadcaster posts delivery
                // to the main thread. Listeners therefore run only after this click handler,
                // including its dismiss, has returned.
                QuizTypeBroadcaster.broadcast(view.getContext(), "ordering", questionId);
                dismiss();
            }
        });
        rootView.findViewById(R.id.matchingTypeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QuizTypeBroadcaster.broadcast(view.getContext(), "matching", questionId);
                dismiss();
            }
        });
        rootView.findViewById(R.id.trueFalseTypeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QuizTypeBroadcaster.broadcast(view.getContext(), "trueFalse", questionId);
                dismiss();
            }
        });
        rootView.findViewById(R.id.multipleChoiceTypeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QuizTypeBroadcaster.broadcast(view.getContext(), "multipleChoice", questionId);
                dismiss();
            }
        });
        rootView.findViewById(R.id.fillInTheBlanksTypeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QuizTypeBroadcaster.broadcast(view.getContext(), "fillInTheBlanks", questionId);
                dismiss();
            }
        });
        rootView.findViewById(R.id.speechRecognitionTypeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QuizTypeBroadcaster.broadcast(view.getContext(), "speechRecognition", questionId);
                dismiss();
            }
        });
        return dialog;
    }
}
