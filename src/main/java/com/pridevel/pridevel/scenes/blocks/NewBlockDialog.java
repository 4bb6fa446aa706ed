/*
 * Builds a form for adding one block to a lesson. The three type buttons swap the visible panel
 * and record blockType, and Cancel goes back to the type choice. Done reads only the field for
 * that type, links the block to lessonId through a bare Lesson, saves it and calls the listener.
 * The resource panel lists every quiz from QuizEntryStore and is rebuilt on create, on resume and
 * on any activity result, so quizzes made in NewQuizActivity appear after returning.
 */
package com.pridevel.pridevel.scenes.blocks;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import ac.topgrade.android.course.R;

import com.pridevel.pridevel.database.BlockDao;
import com.pridevel.pridevel.database.QuizEntryStore;
import com.pridevel.pridevel.model.Block;
import com.pridevel.pridevel.model.Lesson;
import com.pridevel.pridevel.model.Quiz;
import com.pridevel.pridevel.sceneMainMenu.QuizListAdapter;
import com.pridevel.pridevel.sceneMakeQuiz.NewQuizActivity;

/**
 * Dialog that adds one block: pick text, video or resource, fill in the chosen panel, then Done
 * saves it. The caller must set activity, lessonId and listener before it is shown.
 */
public class NewBlockDialog extends DialogFragment {

    /**
     * Supplies the builder context and the inflater, and is the Activity that launches
     * NewQuizActivity and receives its result.
     */
    public Activity activity;
    /**
     * Kept so refreshResourceList, which also runs from onResume and onActivityResult, can find
     * the list views; it is null until onCreateDialog inflates it.
     */
    private View dialogView;
    /**
     * Null until a type button is tapped and again after Cancel; Done branches on it.
     */
    private NewBlockType blockType;
    /**
     * Holds the current quiz cursor; the next refresh closes it before querying again.
     */
    private QuizListAdapter resourceAdapter;
    /**
     * Taken from the tapped row's view id, not its list position; when quizzes exist, a refresh
     * sets it through a simulated tap on the first row.
     */
    private int selectedResourceId;
    public String lessonId;

    private enum NewBlockType {
        text, video, resource
    }

    interface BlockAddedListener {
        void onBlockAdded();
    }

    BlockAddedListener listener;

    @Override
    public void onResume() {
        super.onResume();
        refreshResourceList();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Get the layout inflater
        LayoutInflater inflater = activity.getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        dialogView = inflater.inflate(R.layout.dialog_new_block, null);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        setupButtons(dialogView, dialog);
        showOptionsLayout(dialogView);
        // Must come after dialogView is assigned, because it looks up the list views there.
        refreshResourceList();
        return dialog;
    }

    private void setupButtons(final View root, final AlertDialog dialog) {
        root.findViewById(R.id.addTextBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTextLayout(root);
                blockType = NewBlockType.text;
            }
        });
        root.findViewById(R.id.addVideoBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showVideoLayout(root);
                blockType = NewBlockType.video;
            }
        });
        root.findViewById(R.id.addResourceBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showResourceLayout(root);
                blockType = NewBlockType.resource;
            }
        });
        root.findViewById(R.id.doneBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed first; the field values are still read from dialogView
                // afterwards.
                dialog.dismiss();
                Block block = new Block();
                // Only the field matching blockType is filled and the others keep what new Block()
                // gives them; a null type fills none.
                if (blockType == NewBlockType.text) {
                    EditText blockContentET = (EditText) root.findViewById(R.id.contentTextView);
                    block.htmlContent = blockContentET.getText().toString();
                } else if (blockType == NewBlockType.video) {
                    EditText videoIdET = (EditText) root.findViewById(R.id.youtubeVideoIdEditText);
                    block.videoUri = videoIdET.getText().toString();
                } else if (blockType == NewBlockType.resource) {
                    // A Quiz holding only the selected id references the resource; an id of 7 is
                    // stored as the string "7".
                    Quiz resource = new Quiz();
                    resource.localId = String.valueOf(selectedResourceId);
                    block.quiz = resource;
                }
                // Likewise, a Lesson carrying only lessonId ties the new block to its lesson.
                Lesson lesson = new Lesson();
                lesson.localId = lessonId;
                block.lesson = lesson;
                BlockDao.saveBlock(activity, block);
                // Called after the save, so the caller can reload its blocks.
                listener.onBlockAdded();
            }
        });
        root.findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns to the type choice without dismissing; because blockType is cleared, a
                // later Done needs a new type pick.
                showOptionsLayout(root);
                blockType = null;
            }
        });
        root.findViewById(R.id.createQuizBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both create buttons open NewQuizActivity, with isQuiz true and request 1 here,
                // or false and request 2 for flashcards; the result goes to activity.
                Intent intent = new Intent(root.getContext(), NewQuizActivity.class);
                intent.putExtra("isQuiz",true);
                activity.startActivityForResult(intent,1);
            }
        });
        root.findViewById(R.id.createFlashcardBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(root.getContext(), NewQuizActivity.class);
                intent.putExtra("isQuiz",false);
                activity.startActivityForResult(intent,2);
            }
        });
    }

    /**
     * Hides all five panels, so each show method below leaves visible only the panels it turns on.
     */
    private void hideAllLayouts(View view) {
        view.findViewById(R.id.optionsLL).setVisibility(View.GONE);
        view.findViewById(R.id.textLL).setVisibility(View.GONE);
        view.findViewById(R.id.videoLL).setVisibility(View.GONE);
        view.findViewById(R.id.resourceLL).setVisibility(View.GONE);
        view.findViewById(R.id.finalControlsLL).setVisibility(View.GONE);
    }

    private void showOptionsLayout(View view) {
        hideAllLayouts(view);
        view.findViewById(R.id.optionsLL).setVisibility(View.VISIBLE);
    }

    /**
     * Each editor panel is shown together with finalControlsLL, which the options panel never
     * shows.
     */
    private void showTextLayout(View view) {
        hideAllLayouts(view);
        view.findViewById(R.id.textLL).setVisibility(View.VISIBLE);
        view.findViewById(R.id.finalControlsLL).setVisibility(View.VISIBLE);
    }

    private void showVideoLayout(View view) {
        hideAllLayouts(view);
        view.findViewById(R.id.videoLL).setVisibility(View.VISIBLE);
        view.findViewById(R.id.finalControlsLL).setVisibility(View.VISIBLE);
    }

    private void showResourceLayout(View view) {
        hideAllLayouts(view);
        view.findViewById(R.id.resourceLL).setVisibility(View.VISIBLE);
        view.findViewById(R.id.finalControlsLL).setVisibility(View.VISIBLE);
    }

    private void refreshResourceList() {
        // Closes the previous query's cursor before replacing it.
        if (resourceAdapter != null) resourceAdapter.getCursor().close();
        Cursor quizCursor = QuizEntryStore.getAllEntries();

        final ListView listView = (ListView) dialogView.findViewById(R.id.existingResourcesLV);
        TextView noEntriesFound = (TextView) dialogView.findViewById(R.id.noResourcesTV);

        // moveToFirst is false when there are no quizzes; then only the empty message shows.
        if (quizCursor.moveToFirst()) {
            noEntriesFound.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // The first row's _ID starts as the highlighted one; for example, quizzes with ids 7
            // and 9 start on 7.
            int selectedId = quizCursor.getInt(quizCursor.getColumnIndex(BaseColumns._ID));
            resourceAdapter = new QuizListAdapter(dialogView.getContext(), quizCursor, selectedId);
            listView.setAdapter(resourceAdapter);
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Records the tapped row's view id as the choice and passes it to the adapter,
                    // which redraws the highlight.
                    listView.setItemChecked(position, true);
                    listView.setSelected(true);
                    selectedResourceId = view.getId();
                    resourceAdapter.selectedId = selectedResourceId;
                    resourceAdapter.notifyDataSetChanged();
                }
            });

            // Simulates a tap on row 0 with a fresh row view from the adapter, so a default choice
            // exists without user input; row 0 exists because moveToFirst succeeded.
            listView.performItemClick(listView.getAdapter().getView(0, null, null), 0, 0);

        } else {
            noEntriesFound.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores requestCode, resultCode and data, and only rebuilds the quiz list.
        refreshResourceList();
    }
}
