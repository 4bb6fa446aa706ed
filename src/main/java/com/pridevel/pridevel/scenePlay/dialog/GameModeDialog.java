/*
 * Shows a dialog for picking a game mode (Standard, Smart or Quick) for a quiz, then starts
 * PlayQuizActivity with the chosen mode. newInstance stores the local quiz id and the online quiz
 * model in static fields. onCreateDialog reads them to size the question-count seek bar, so
 * newInstance must run before the dialog is created. The seek bar listener keeps questionCount
 * current. startGame checks access for Smart and Quick and passes the count only in Quick mode.
 */
package com.pridevel.pridevel.scenePlay.dialog;

import ac.topgrade.android.course.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pridevel.pridevel.database.PlayerStore;
import com.pridevel.pridevel.database.QuestionDao;
import com.pridevel.pridevel.model.Quiz;
import com.pridevel.pridevel.utils.UpgradeDialogs;
import com.pridevel.pridevel.scenePlay.PlayQuizActivity;

public class GameModeDialog extends DialogFragment {

    /**
     * Kept from onCreateDialog so that startGame can show the upgrade dialog on the hosting
     * activity.
     */
    Activity activity;
    /**
     * Static, so every instance shares it: newInstance sets it, and onCreateDialog and startGame
     * read it; null means no local quiz.
     */
    private static Integer offlineQuizId;
    private static Quiz quizModel;
    private SeekBar seekBar;
    /**
     * Number of questions for Quick mode. It is set from the seek bar's start position and then
     * from every change, and it is never left below 1.
     */
    private int questionCount = 1;
    AlertDialog dialog = null;

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        activity = getActivity();
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.game_mode_dialog, null);
        // The fragment survives configuration changes, which is why onDestroyView clears the
        // dismiss message.
        setRetainInstance(true);

        dialog = new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.ic_play_circle_filled_black_24dp)
                .setTitle(getString(R.string.choose_mode))
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GameModeDialog.this.dismiss();
                    }
                })
                .setView(dialogView)
                .create();
        // Lets the dialog window resize when the soft keyboard shows.
        if(dialog.getWindow()!=null) dialog.getWindow().setSoftInputMode
                (WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        dialogView.findViewById(R.id.standardModeButton).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startGame(v.getContext(), "Standard");
                    }
                }
        );

        dialogView.findViewById(R.id.smartModeButton).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startGame(v.getContext(), "Smart");
                    }
                }
        );

        dialogView.findViewById(R.id.quickModeButton).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startGame(v.getContext(), "Quick");
                    }
                }
        );

        final TextView questionCountView = (TextView) dialogView.findViewById(R.id.questionCountTV);

        //noinspection ConstantConditions
        seekBar = (SeekBar) dialogView.findViewById(R.id.questionSeekBar);
        int seekBarMax = 0;
        // An online quiz model takes precedence over the local id. Either way the start position
        // is half the question count, raised to 1: 7 questions start at 3, and 1 question starts
        // at 1.
        if(quizModel !=null && quizModel.questions!=null) {
            seekBarMax = quizModel.questions.size();
            int startProgress = seekBarMax/2;
            if(startProgress==0) startProgress=1;
            seekBar.setProgress(startProgress);
            questionCountView.setText(startProgress + " " + getString(R.string.Questions));
            questionCount = startProgress;
        }
        else if(offlineQuizId !=null) {
            // Only the row count is needed, so the cursor is closed once it has been read.
            Cursor c = QuestionDao.queryQuestionsByQuiz(offlineQuizId.toString(),null);
            if(c !=null) {
                seekBarMax = c.getCount();
                int startProgress = seekBarMax/2;
                if(startProgress==0) startProgress=1;
                seekBar.setProgress(startProgress);
                questionCountView.setText(startProgress + " " + getString(R.string.Questions));
                questionCount = startProgress;
                c.close();
            }
        }
        // The maximum stays 0 when neither source is set or the cursor is null.
        seekBar.setMax(seekBarMax);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Position 0 still means one question, both in the label and in questionCount.
                if(progress==0) progress=1;
                questionCount = progress;
                questionCountView.setText(progress + " " + getString(R.string.Questions));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        return dialog;
    }

    /**
     * Clears the dismiss message of a retained dialog before its view is destroyed.
     */
    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        if ((dialog != null) && getRetainInstance())
            dialog.setDismissMessage(null);
        super.onDestroyView();
    }

    /**
     * The values go into static fields rather than the arguments bundle, so the latest call
     * decides what any dialog created afterwards uses.
     */
    public static GameModeDialog newInstance(Integer quizID, Quiz quiz) {
        offlineQuizId = quizID;
        quizModel = quiz;
        GameModeDialog f = new GameModeDialog();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    private void startGame(Context context, String mode){
        // Standard always starts. Smart and Quick start only with professional access; otherwise
        // the upgrade dialog is shown and this dialog stays open.
        Boolean hasProfessionalAccess = PlayerStore.hasProfessionalAccess(context);
        if((!(mode.equals("Smart")) && !(mode.equals("Quick"))) || hasProfessionalAccess){
            dismiss();
            Intent intent = new Intent(context,PlayQuizActivity.class);
            // The local id is always put, possibly as null; the online model is put only when
            // present.
            intent.putExtra("mOfflineQuizDbIndex", offlineQuizId);
            if (quizModel !=null) intent.putExtra("mOnlineQuizModel", quizModel);
            intent.putExtra("gameMode", mode);
            if(mode.equals("Quick")){
                // Guards once more against a count below 1 before it is passed to the play
                // activity.
                if(questionCount<1) questionCount = 1;
                intent.putExtra("questionCount", questionCount);
            }
            startActivity(intent);
        }
        else{
            UpgradeDialogs.showSmartModeUpgrade(activity);
        }
    }
}
