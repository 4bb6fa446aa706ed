package com.pridevel.pridevel.scenePlay;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.TextView;

import ac.topgrade.android.course.R;

/**
 * Binds playerTable rows to item_player_row. The cursor must have _id, player_name and
 * player_is_playing_value. bindView also sets each row view's id to the player's _id, which
 * PlayersActivity reads back on clicks.
 */
class PlayerCursorAdapter extends CursorAdapter
{
    PlayerDeleteListener listener;

    //constructor to set up adapter
    PlayerCursorAdapter(Context context, Cursor cursor, int flags)
    {
        // flags are ignored; the adapter always passes 0
        super(context, cursor, 0);
    }

    // The newView method is used to inflate a new view and return it,
    // you don't bind any data to the view at this point.
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        // attachToRoot is false because the list adds the row itself.
        return LayoutInflater.from(context).inflate(ac.topgrade.android.course.R.layout.item_player_row, parent, false);
    }

    // The bindView method is used to bind all data to a given view
    // such as setting the text on a TextView.
    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        // Find fields to populate in inflated template
        TextView nameView = view.findViewById(R.id.title);

        CheckBox playingCheckBox = view.findViewById(ac.topgrade.android.course.R.id.playingCheckBox);

        // Extract properties from cursor
        String playerName = cursor.getString(cursor.getColumnIndexOrThrow("player_name"));
        // getColumnIndexOrThrow throws if the query's projection lacks the column.
        Integer isPlaying = cursor.getInt(cursor.getColumnIndexOrThrow("player_is_playing_value"));

        //get player id from cursor
        final int playerId = (int) cursor.getLong(cursor.getColumnIndex("_id"));

        //set listener for button
        view.findViewById(ac.topgrade.android.course.R.id.removeButton).setOnClickListener(new View.OnClickListener()
        {
            // Rows are recycled, so the listener is replaced on every bind and always carries the
            // playerId of the row now shown.
            @Override
            public void onClick(View v)
            {
                //if a listener exists, call it and request delete
                if (listener != null)
                {
                    // Without a listener, a tap on remove does nothing.
                    listener.requestDelete(playerId);
                }
            }
        });

        //set id of row for later retrieval
        view.setId(playerId);

        // Populate fields with extracted properties
        nameView.setText(playerName);

        //set checkbox to match the playing value
        switch (isPlaying)
        {
            // Only 0 and 1 set the checkbox. Any other value leaves it as the last binding of this
            // view left it.
            case 0:
            {
                playingCheckBox.setChecked(false);
                break;
            }
            case 1:
            {
                playingCheckBox.setChecked(true);
                break;
            }
        }
    }
}
