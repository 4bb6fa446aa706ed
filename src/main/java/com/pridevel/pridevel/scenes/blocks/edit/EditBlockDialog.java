/*
 * Edits or deletes the one existing block given by blockId, and blockType sets the title and which
 * action buttons stay visible. The dialog opens on an options panel. Edit fills the text or video
 * panel from the stored row, or opens QuizSelectedActivity for a resource. Switch shows the quiz
 * list, Play starts the video player or PlayersActivity, and Done saves a Block rebuilt from the
 * panel for blockType. Because onCreateDialog reads activity, blockId, blockType and listener
 * once, the caller sets them before showing it, and Done and Delete both report through
 * listener.onBlockAdded.
 */
package com.pridevel.pridevel.scenes.blocks.edit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.youtube.player.YouTubeStandalonePlayer;

import ac.topgrade.android.course.R;

import com.pridevel.pridevel.utils.ConfigStrings;
import com.pridevel.pridevel.database.BlockDao;
import com.pridevel.pridevel.database.QuestionDao;
import com.pridevel.pridevel.database.QuizEntryStore;
import com.pridevel.pridevel.model.Block;
import com.pridevel.pridevel.model.Quiz;
import com.pridevel.pridevel.sceneMainMenu.QuizListAdapter;
import com.pridevel.pridevel.sceneMakeQuiz.QuizSelectedActivity;
import com.pridevel.pridevel.scenePlay.PlayersActivity;

public class EditBlockDialog extends DialogFragment {

    /**
     * Supplies the builder context and the inflater, and is the Activity passed to the YouTube
     * player intent.
     */
    public Activity activity;
    /**
     * Null until onCreateDialog; refreshResourceList and the button handlers reach the panels
     * through it.
     */
    private View dialogView;
    // What type of block is it?
    public EditBlockType blockType;
    private QuizListAdapter resourceAdapter;
    // can only be used if blockType === resource
    private int selectedResourceId;
    /**
     * Row key used by every lookup, save and delete in this dialog.
     */
    public String blockId;

    public enum EditBlockType {
        text, video, resource
    }

    public interface BlockChangedListener {
        void onBlockAdded();
    }

    /**
     * Called after both a save and a delete, so the caller reloads in either case.
     */
    public BlockChangedListener listener;

    @Override
    public void onResume() {
        super.onResume();
        // Each resume re-reads both the quiz list and the block's stored resource.
        refreshResourceList();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        dialogView = inflater.inflate(R.layout.dialog_edit_block, null);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        setupButtons(dialogView, dialog);
        // This and updateTitleForType both read dialogView, so they must follow the inflate;
        // blockType must already be set, since the title and hidden buttons are fixed here once.
        refreshResourceList();
        updateTitleForType();
        showOptionsLayout(dialogView);
        return dialog;
    }

    private void setupButtons(final View root, final AlertDialog dialog) {
        // Finalise changes in this block
        root.findViewById(R.id.doneBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Block block = new Block();
                // Carrying the existing blockId, and no lesson, is what separates this save from
                // the one in the new-block dialog.
                block.localId = blockId;
                // Only the field for blockType is read; Switch does not change blockType, so a
                // list choice is saved only for resource blocks.
                if (blockType == EditBlockType.text) {
                    EditText blockContentET = (EditText) root.findViewById(R.id.contentTextView);
                    block.htmlContent = blockContentET.getText().toString();
                } else if (blockType == EditBlockType.video) {
                    EditText videoIdET = (EditText) root.findViewById(R.id.youtubeVideoIdEditText);
                    block.videoUri = videoIdET.getText().toString();
                } else if (blockType == EditBlockType.resource) {
                    Quiz resource = new Quiz();
                    // The tapped row, or the block's current resource when no row is tapped.
                    resource.localId = String.valueOf(selectedResourceId);
                    block.quiz = resource;
                }
                BlockDao.saveBlock(activity, block);
                listener.onBlockAdded();
            }
        });

        // Close without saving
        root.findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        root.findViewById(R.id.playBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes before the stored row is read and the player or activity
                // starts.
                dialog.dismiss();
                // Get the block information.
                Cursor blockCursor = BlockDao.findBlockById(activity.getApplicationContext(), blockId);
                // If the lookup returns no row, nothing is launched; text blocks match neither
                // branch, and updateTitleForType hides their Play button.
                if (blockCursor.moveToFirst()) {
                    if (blockType == EditBlockType.video) {
                        // Get some info from the block
                        String videoUri = blockCursor.getString(blockCursor.getColumnIndex("block_video_url"));
                        // createVideoIntent gets the stored video id, the string from
                        // ConfigStrings.buildString() as developer key, start time 0, autoplay on
                        // and lightbox mode on.
                        view.getContext().startActivity(YouTubeStandalonePlayer.createVideoIntent(
                                activity,
                                ConfigStrings.buildString(),
                                videoUri,
                                0,
                                true,
                                true
                        ));
                    } else if (blockType == EditBlockType.resource) {
                        String quizId = blockCursor.getString(blockCursor.getColumnIndex("block_corresponding_resource"));
                        // Only a quiz with at least one question is launched; otherwise the toast
                        // asks the user to edit it first.
                        Cursor cursor = QuestionDao.queryQuestionsByQuiz(quizId, null);
                        if (cursor.moveToFirst()) {
                            Intent intent = new Intent(dialogView.getContext(), PlayersActivity.class);
                            // The stored id string is parsed to an Integer, so "12" becomes 12; a
                            // non-numeric value would throw NumberFormatException.
                            intent.putExtra("dBRowSelected", Integer.valueOf(quizId));
                            dialogView.getContext().startActivity(intent);
                        } else {
                            Toast.makeText(activity, "Click 'edit' to add questions before you click 'play'.", Toast.LENGTH_LONG).show();
                        }
                        cursor.close();
                    }
                }
                blockCursor.close();
            }
        });
        root.findViewById(R.id.editBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike Play, Edit keeps the dialog open so the filled panel can be changed and
                // then saved with Done.
                Cursor blockCursor = BlockDao.findBlockById(activity.getApplicationContext(), blockId);
                if (blockCursor.moveToFirst()) {
                    if (blockType == EditBlockType.text) {
                        showTextLayout(dialogView);
                        // Put the text in the right box
                        EditText contentET = (EditText) dialogView.findViewById(R.id.contentTextView);
                        // Pre-fills the box with the stored HTML, so Done saves the edited value
                        // rather than an empty box.
                        contentET.setText(blockCursor.getString(blockCursor.getColumnIndex("block_html_content")));
                    } else if (blockType == EditBlockType.video) {
                        // Get some info from the block
                        showVideoLayout(dialogView);
                        // Put the text in the right box
                        EditText contentET = (EditText) dialogView.findViewById(R.id.youtubeVideoIdEditText);
                        String videoUri = blockCursor.getString(blockCursor.getColumnIndex("block_video_url"));
                        contentET.setText(videoUri);
                    } else {
                        String quizId = blockCursor.getString(blockCursor.getColumnIndex("block_corresponding_resource"));
                        Intent intent = new Intent(dialogView.getContext(), QuizSelectedActivity.class);
                        intent.putExtra("dBRowSelected", Integer.valueOf(quizId));
                        dialogView.getContext().startActivity(intent);
                    }
                }
            }
        });
        root.findViewById(R.id.switchBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the visible panel changes and blockType stays the same; updateTitleForType
                // hides this button for text and video blocks.
                showResourceLayout(dialogView);
            }
        });
        // Delete this block
        root.findViewById(R.id.deleteBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletes at once with no confirmation, then notifies the listener and closes.
                BlockDao.deleteBlock(view.getContext(), blockId);
                listener.onBlockAdded();
                dialog.dismiss();
            }
        });
    }

    /**
     * Hides all five panels; each show method then turns on only its own panel, plus
     * finalControlsLL for the editor panels.
     */
    private void hideAllLayouts(View view) {
        view.findViewById(R.id.textLL).setVisibility(View.GONE);
        view.findViewById(R.id.videoLL).setVisibility(View.GONE);
        view.findViewById(R.id.resourceLL).setVisibility(View.GONE);
        view.findViewById(R.id.finalControlsLL).setVisibility(View.GONE);
        view.findViewById(R.id.optionsLL).setVisibility(View.GONE);
    }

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

    private void showOptionsLayout(View view) {
        hideAllLayouts(view);
        view.findViewById(R.id.optionsLL).setVisibility(View.VISIBLE);
    }

    /**
     * Unlike NewBlockDialog, no click is simulated here. The block's current resource is
     * highlighted and kept as selectedResourceId until a row is tapped.
     */
    private void refreshResourceList() {
        // Closes the previous query's cursor before querying again.
        if (resourceAdapter != null) resourceAdapter.getCursor().close();
        Cursor quizCursor = QuizEntryStore.getAllEntries();

        final ListView listView = (ListView) dialogView.findViewById(R.id.existingResourcesLV);
        TextView noEntriesFound = (TextView) dialogView.findViewById(R.id.noResourcesTV);

        if (quizCursor.moveToFirst()) {
            noEntriesFound.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // Get the block information.
            Cursor blockCursor = BlockDao.findBlockById(activity.getApplicationContext(), blockId);
            // Stays -1 when the lookup returns no row or the block has no resource.
            int selectedId = -1;
            if (blockCursor.moveToFirst()) {
                // Getting the resource ID if this block is a resource
                String blockCorrespondingResourceString = blockCursor.getString(blockCursor.getColumnIndex("block_corresponding_resource"));
                if (blockCorrespondingResourceString != null) {
                    // For example, a stored "12" gives 12, which is used both for the adapter
                    // highlight and as Done's default choice.
                    selectedId = Integer.valueOf(blockCorrespondingResourceString);
                    selectedResourceId = selectedId;
                }
            }
            blockCursor.close();

            resourceAdapter = new QuizListAdapter(dialogView.getContext(), quizCursor, selectedId);
            listView.setAdapter(resourceAdapter);
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    listView.setItemChecked(position, true);
                    listView.setSelected(true);
                    // A tap replaces the default with the row's view id and redraws the highlight.
                    selectedResourceId = view.getId();
                    resourceAdapter.selectedId = selectedResourceId;
                    resourceAdapter.notifyDataSetChanged();
                }
            });

        } else {
            noEntriesFound.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    private void updateTitleForType() {
        // Text blocks lose Play and Switch, and video blocks lose Switch; any other type, null
        // included, keeps every button under the resource title.
        if (blockType == EditBlockType.text) {
            TextView titleTV = (TextView) dialogView.findViewById(R.id.editBlockTV);
            titleTV.setText("Text Options");
            dialogView.findViewById(R.id.playBtn).setVisibility(View.GONE);
            dialogView.findViewById(R.id.switchBtn).setVisibility(View.GONE);
        } else if (blockType == EditBlockType.video) {
            TextView titleTV = (TextView) dialogView.findViewById(R.id.editBlockTV);
            titleTV.setText("Video Options");
            dialogView.findViewById(R.id.switchBtn).setVisibility(View.GONE);
        } else {
            TextView titleTV = (TextView) dialogView.findViewById(R.id.editBlockTV);
            titleTV.setText("Resource Options");
        }
    }
}
