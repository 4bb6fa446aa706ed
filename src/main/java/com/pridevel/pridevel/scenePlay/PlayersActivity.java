package com.pridevel.pridevel.scenePlay;

import ac.topgrade.android.course.R;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.pridevel.pridevel.application.AppState;
import com.pridevel.pridevel.application.BaseActivity;
import com.pridevel.pridevel.database2.DatabaseHelper;
import com.pridevel.pridevel.database.PlayerStore;
import com.pridevel.pridevel.utils.DialogHelper;
import com.pridevel.pridevel.model.Quiz;
import com.pridevel.pridevel.scenePlay.dialog.GameModeDialog;
import com.pridevel.pridevel.sceneScore.HighScoreActivity;

import java.io.Serializable;

/**
 * Lists the players in playerTable, toggles who is playing, adds and deletes players, and starts a
 * game for the quiz passed in the intent.
 */
public class PlayersActivity extends BaseActivity implements PlayerDeleteListener
{
    private Cursor playerCursor;
    private PlayerCursorAdapter playerAdapter;
    private PlayerEditText playerNameEditText;
    private Integer selectedRowId;
    private Button createPlayerButton;
    private Quiz quizModel;

    /**
     * Shown when PlayerStore.deletePlayer returns false. The message gives a logged-in player as
     * the reason.
     */
    private void showUnableToDeleteDialog()
    {
        new AlertDialog.Builder(this)
                .setTitle("Unable To Delete")
                .setMessage("You can't delete the current player as they are logged in. Please logout and try again.")

                // The dialog is automatically dismissed when a dialog button is clicked.
                .setPositiveButton("OK", null)
                .setIcon(R.drawable.ic_supervisor_account_24dp)
                .show();
    }

    /**
     * Uses playerNameEditText's window token, so it needs the view found in onCreate.
     */
    private void hideKeyboard()
    {
        InputMethodManager mgr =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        if (mgr != null)
        {
            mgr.hideSoftInputFromWindow(playerNameEditText.getWindowToken(), 0);
        }
    }

    //** load the quiz row id from list activity using intent
    private void readIntentExtras()
    {
        Intent intent = getIntent();
        // -2 when the intent has no "dBRowSelected" extra. It is passed on unchanged to
        // PlayQuizActivity, GameModeDialog and HighScoreActivity.
        selectedRowId = intent.getIntExtra("dBRowSelected", -2);
        Serializable objectModel = intent.getSerializableExtra("mOnlineQuizModel");
        // instanceof also rejects a missing extra, which leaves quizModel null.
        if (objectModel instanceof Quiz)
        {
            quizModel = (Quiz) objectModel;
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();

        //hide the player input field again whether we are in input mode or not
        setNewPlayerInputVisible(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //** set the xml file
        setContentView(R.layout.activity_players);

        //find update player edit text  view
        playerNameEditText = findViewById(R.id.playerNameEditText);

        //local listener for close logo
        findViewById(R.id.closeNewPlayerLLBtn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //hide keyboard
                hideKeyboard();

                //hide the player view
                setNewPlayerInputVisible(false);
            }
        });

        //local listener for plus button
        findViewById(R.id.addNewPlayerBtn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (playerNameEditText != null)
                    addPlayer(playerNameEditText);
            }
        });


        Toolbar toolbar = findViewById(R.id.toolbar);

        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_18dp);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // read the quiz index and online quiz model passed in
        readIntentExtras();

        //** This is local listener for the play button
        Button playButton = findViewById(R.id.playButton);
        playButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Gets the data repository in read mode
                SQLiteDatabase db = new DatabaseHelper(getApplicationContext()).getReadableDatabase();

                // Filter results WHERE "player_is_playing_value" = 1
                String selection = "player_is_playing_value = 1";

                // Only rows with a playing value of exactly 1 count. The projection and sort order
                // have no effect on the count.
                Cursor cursor = db.query(
                        "playerTable",                     // The table to query
                        new String[]{"_id", "player_is_playing_value"},               // The array of columns to return (pass null to get all)
                        selection,                // The columns for the WHERE clause
                        null,            // The values for the WHERE clause
                        null,                     // don't group the rows
                        null,                     // don't filter by row groups
                        "player_name ASC"                 // The sort order
                );

                //toast error to select player if none selected
                if (cursor.getCount() == 0)
                {
                    // Nobody is playing (or no players exist), so no game starts.
                    Toast.makeText(PlayersActivity.this, "No players included. Please create or include a player.", Toast.LENGTH_SHORT).show();
                }
                //if at least one player continue
                else
                {
                    //once true continue to next activity
                    if (AppState.isFeatureTwo())
                    {
                        //start the quiz activity
                        Intent intent = new Intent(getBaseContext(), PlayQuizActivity.class);
                        // Sent under "mOfflineQuizDbIndex", a different key from the
                        // "dBRowSelected" it was read from. Premium users skip the mode choice and
                        // always play "Standard".
                        intent.putExtra("mOfflineQuizDbIndex", selectedRowId);
                        // The online model is only attached when present, so the receiver must
                        // cope with it missing.
                        if (quizModel != null)
                        {
                            intent.putExtra("mOnlineQuizModel", quizModel);
                        }
                        intent.putExtra("gameMode", "Standard");
                        startActivity(intent);
                    }
                    else
                    {
                        //start the dialog fragment here
                        dialog = GameModeDialog.newInstance(selectedRowId, quizModel);
                        // The dialog field keeps a reference to the GameModeDialog shown.
                        dialog.show(getFragmentManager(), "dialog");
                    }
                }
                // The cursor is closed on both branches.
                cursor.close();
            }
        });

        // Get access to add new player Button
        createPlayerButton = findViewById(R.id.createPlayerButton);
        // Switches to input mode: hides the button row, wires the key and editor listeners, then
        // focuses the field and asks for the keyboard.
        createPlayerButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                //clear warning text
                ((TextView) findViewById(R.id.noPlayersWarningTV)).setText("");

                //save reference to button view layout so we can restore focus from player input edit text
                final LinearLayout buttonViewLayout = findViewById(R.id.buttonViewLL);

                //show the input field
                setNewPlayerInputVisible(true);

                //set on back press listener to restore button view layout view when the player edittext input is currently visible after back press is detected
                playerNameEditText.setOnKeyListener(new View.OnKeyListener()
                {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event)
                    {
                        // Any back key event restores the button row and hides the edit text
                        // itself, not its input container.
                        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
                        {
                            //set visibility of button view to visible...
                            buttonViewLayout.setVisibility(View.VISIBLE);

                            //...and hide edittext
                            playerNameEditText.setVisibility(View.GONE);
                        }
                        // Returning false leaves the back event unconsumed, so normal back
                        // handling still follows.
                        return false;
                    }
                });

                //hide the button view
                findViewById(R.id.buttonViewLL).setVisibility(View.GONE);

                // One listener serves both the IME actions and PlayerEditText's back-key callback.
                TextView.OnEditorActionListener editorListener = new TextView.OnEditorActionListener()
                {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                    {
                        // && binds tighter than ||, so Enter only counts on ACTION_DOWN. A back
                        // call passes closeButton with an ACTION_UP event, matches none of these
                        // and adds no player.
                        if (event == null || actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                        {
                            if (v instanceof EditText) addPlayer((EditText) v);
                            return true;
                        }
                        // Both branches return true, so every editor action is reported as
                        // handled.
                        return true;
                    }
                };

                //set on done listener for when user does search keyboard action for the first time
                playerNameEditText.setOnEditorActionListener(editorListener);

                //set the listener so we can call it from the back button dispatcher
                playerNameEditText.editorActionListener = editorListener;

                //Request focus on input field
                playerNameEditText.setFocusableInTouchMode(true);
                // setFocusableInTouchMode must come first, or the focus requests fail while the
                // device is in touch mode.
                playerNameEditText.requestFocus();
                playerNameEditText.requestFocusFromTouch();

                InputMethodManager inputManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputManager != null)
                {
                    // SHOW_IMPLICIT marks this as a request the user did not make directly.
                    inputManager.showSoftInput(playerNameEditText, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.players_scene_menu, menu);
        // Premium users do not get the share and scores items.
        if (AppState.isFeatureTwo())
        {
            menu.findItem(R.id.action_share).setVisible(false);
            menu.findItem(R.id.action_scores).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        int itemId = item.getItemId();
        if (itemId == R.id.action_share)
        {
            DialogHelper.showShareResourceDialog(this);
        }
        else if (itemId == android.R.id.home)
        {
            finish();
        }
        else if (itemId == R.id.action_scores)
        {
            Intent intent = new Intent(getApplicationContext(), HighScoreActivity.class);
            intent.putExtra("mOfflineQuizDbIndex", selectedRowId);
            startActivity(intent);
        }
        // Falls through to super even for handled items, so the return value always comes from
        // super.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy()
    {
        if (playerCursor != null)
            playerCursor.close();
        super.onDestroy();
    }

    @Override
    protected void onStart()
    {
        // Requerying on every start picks up players changed while this screen was hidden.
        super.onStart();
        //** refresh the activity on shown
        refreshPlayerList();
    }

    /**
     * Requeries playerTable, then builds a new adapter and fresh click listeners each time it is
     * called.
     */
    protected void refreshPlayerList()
    {
        if (playerNameEditText != null)
            playerNameEditText.clearFocus();

        //** settup database connection
        SQLiteDatabase db = new DatabaseHelper(getApplicationContext()).getReadableDatabase();

        // Columns to return
        String[] projection = {BaseColumns._ID, "player_name", "player_is_playing_value"};
        // How you want the results sorted in the resulting Cursor
        String sortOrder = "player_name DESC";

        // The list is sorted by name descending. The play check above sorts ascending, but only
        // counts rows. The previous list's cursor is closed first.
        if (playerCursor != null)
            playerCursor.close();
        playerCursor = db.query(
                "playerTable",   // The table to query
                projection,             // The array of columns to return (pass null to get all)
                null,              // The columns for the WHERE clause
                null,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                sortOrder               // The sort order
        );
        //  ** show a warning view if none present

        TextView noPlayersWarning = findViewById(R.id.noPlayersWarningTV);

        View playerWarningLayout = findViewById(R.id.playerWarningCardView);

        LinearLayout playerLayout = findViewById(R.id.playersLL);

        // With no players the list is hidden and the warning card is shown instead.
        if (playerCursor.getCount() == 0)
        {

            playerLayout.setVisibility(View.GONE);

            playerWarningLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            playerLayout.setVisibility(View.VISIBLE);

            playerWarningLayout.setVisibility(View.GONE);

            // With players present, the warning card stays visible with a play hint only while
            // highScoreTable has no rows.
            Cursor cursor = db.query(
                    "highScoreTable",                     // The table to query
                    new String[]{"_id"},               // The array of columns to return (pass null to get all)
                    null,                // The columns for the WHERE clause
                    null,            // The values for the WHERE clause
                    null,                     // don't group the rows
                    null,                     // don't filter by row groups
                    null                 // The sort order
            );

            if (cursor != null && cursor.getCount() != 0)
            {
                playerWarningLayout.setVisibility(View.GONE);
            }
            else
            {
                playerWarningLayout.setVisibility(View.VISIBLE);
                noPlayersWarning.setText("Click the 'Play' button at the bottom after setting players to begin.");
            }

            if (cursor != null)
                cursor.close();
        }

        // Find ListView to populate
        ListView lvItems = findViewById(R.id.lvItems);
        // Setup cursor adapter using cursor from last step
        playerAdapter = new PlayerCursorAdapter(getApplicationContext(), playerCursor, 0);
        playerAdapter.listener = this;
        // Attach cursor adapter to the ListView
        lvItems.setAdapter(playerAdapter);

        //** and listener
        lvItems.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, final long id)
            {
                //get player id
                final Integer playerId = view.getId();

                // The player id comes from the row view's id, set in PlayerCursorAdapter.bindView,
                // not from the position or id arguments.
                Cursor cursor = PlayerStore.getPlayerById(String.valueOf(playerId));

                //init current playing value holder
                Integer newPlayingValue = 0;

                // If the player is not found, newPlayingValue stays 0 and is still written.
                if (cursor != null)
                {
                    if (cursor.moveToFirst())
                    {
                        int pvColumnIndex = cursor.getColumnIndex("player_is_playing_value");

                        Integer playingValue = cursor.getInt(pvColumnIndex);

                        CheckBox playingCheckBox = view.findViewById(R.id.playingCheckBox);

                        //decode playing value
                        switch (playingValue)
                        {
                            // 0 and 1 toggle each other. For example, 0 becomes 1 and the box is
                            // checked.
                            case 0:
                            {
                                //switch to 1 (playing) so we can play this round
                                newPlayingValue = 1;

                                //set view value to true
                                playingCheckBox.setChecked(true);

                                break;
                            }
                            // newPlayingValue keeps its initial 0.
                            case 1:
                            {
                                //set view value to false
                                playingCheckBox.setChecked(false);
                                break;
                            }
                            // Values other than 0 and 1 are written back as they were, so a click
                            // does not change them.
                            default:
                            {
                                //keep any other value unchanged
                                newPlayingValue = playingValue;
                                break;
                            }
                        }
                    }
                    // The refresh below rebinds every row, so the checkbox change above only shows
                    // until then.
                    cursor.close();
                }

                //update in database
                PlayerStore.updatePlayingValue(String.valueOf(playerId), newPlayingValue);

                //refresh the list
                refreshPlayerList();
            }
        });

        lvItems.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
                //** alert dialog here to check if user really wants to remove current row reference
                final Integer playerId = view.getId();

                confirmDeletePlayer(playerId);

                // Consumed, so the release does not also click the row and toggle the player.
                return true;
            }
        });
    }


    /**
     * The player is removed only on "Delete". On failure the unable-to-delete dialog explains
     * instead.
     */
    private void confirmDeletePlayer(final int playerId)
    {
        new AlertDialog.Builder(this)
                .setTitle(R.string.delete_player)
                .setMessage("Would you like to delete this player?")
                // Specifying a listener allows you to take an action before dismissing the dialog.
                .setPositiveButton("Delete", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        boolean removedSuccessfully = PlayerStore.deletePlayer(playerId);

                        // The list is only reloaded when the delete succeeded.
                        if (removedSuccessfully)
                        {
                            refreshPlayerList();
                        }
                        else
                        {
                            showUnableToDeleteDialog();
                        }
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .setIcon(R.drawable.ic_supervisor_account_24dp)
                .show();
    }

    /**
     * Called from a row's remove button. It takes the same confirmation path as a long press.
     */
    @Override
    public void requestDelete(final int playerId)
    {
        confirmDeletePlayer(playerId);
    }

    /**
     * Rejects only empty text; a name made of spaces is accepted. New players start as playing
     * (1). The field cleared is always playerNameEditText, whatever is passed.
     */
    private void addPlayer(EditText nameEditText)
    {
        //make sure value has been entered
        if (nameEditText.getText().toString().length() != 0)
        {
            //feedback if we get here good name has been entered
            Toast.makeText(this, R.string.player_created, Toast.LENGTH_SHORT).show();

            //set up values for the new player
            ContentValues values = new ContentValues();

            values.put("player_name", nameEditText.getText().toString());
            //if the using is creating a new player they will be playing, so we
            //set value to '1' which is 'true'
            values.put("player_is_playing_value", 1);
            //insert the new player
            SQLiteDatabase db = new DatabaseHelper(getApplicationContext()).getWritableDatabase();
            db.insert("playerTable", null, values);
            // This write connection is closed right after the insert.
            db.close();

            //set text to blank after input used
            playerNameEditText.setText("");
        }
        else
        {
            // Nothing is inserted, but the input row is still hidden and the list refreshed below.
            Toast.makeText(this, R.string.player_not_created_no_name_entered, Toast.LENGTH_SHORT).show();
        }

        //hide the keyboard if we are finished with it
        hideKeyboard();

        //hide the player name edit text
        setNewPlayerInputVisible(false);

        //refresh view when we are done
        ListView lvItems = findViewById(R.id.lvItems);

        // Redraw the list views
        lvItems.invalidateViews();

        // Notify the adapter to reload the data
        playerAdapter.notifyDataSetChanged();

        // Builds a new adapter from a new query, so the list shows the inserted row.
        refreshPlayerList();
    }

    /**
     * Holds the last GameModeDialog shown from the play button.
     */
    private DialogFragment dialog;

    /**
     * The button row and the input row are always shown one at a time. A null state throws on
     * unboxing.
     */
    private void setNewPlayerInputVisible(Boolean state)
    {

        if (state)
        {
            findViewById(R.id.buttonViewLL).setVisibility(View.GONE);
            findViewById(R.id.playerNameInputLL).setVisibility(View.VISIBLE);
        }
        else
        {
            findViewById(R.id.buttonViewLL).setVisibility(View.VISIBLE);
            findViewById(R.id.playerNameInputLL).setVisibility(View.GONE);
        }
    }
}
