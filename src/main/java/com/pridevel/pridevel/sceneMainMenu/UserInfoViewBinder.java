/*
 * Fills the drawer header's username and email fields from the current player record, and
 * refreshes them whenever ObserverRegistry reports a data change. The constructor binds once;
 * register and unregister add and remove this object from the registry. onDataChanged posts the
 * rebind to the main looper, so views are only touched on the UI thread. When the cursor is null
 * or has no row, guest text is shown instead.
 */
package com.pridevel.pridevel.sceneMainMenu;

import ac.topgrade.android.course.R;

import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pridevel.pridevel.listeners.DataObserver;
import com.pridevel.pridevel.listeners.ObserverRegistry;
import com.pridevel.pridevel.database.PlayerStore;

public class UserInfoViewBinder implements DataObserver {

    /**
     * When the container is null, bindUserInfo does nothing, so neither player nor guest text is
     * ever written.
     */
    private ViewGroup container;

    public UserInfoViewBinder(ViewGroup container) {
        this.container = container;
        bindUserInfo();
    }

    private void bindUserInfo() {
        if (container != null) {
            TextView username = container.findViewById(R.id.usernameTV);
            TextView email = container.findViewById(R.id.emailTV);
            Cursor currentPlayerCursor = PlayerStore.getCurrentPlayerCursor();
            if (currentPlayerCursor != null) {
                // Only the first row is read; any further rows are ignored.
                if (currentPlayerCursor.moveToFirst()) {
                    String name =
                            currentPlayerCursor.getString(currentPlayerCursor.getColumnIndex("player_name"));
                    String emailId =
                            currentPlayerCursor.getString(currentPlayerCursor.getColumnIndex("player_email"));
                    username.setText(name);
                    email.setText(emailId);
                } else {
                    showGuestInfo();
                }
                // The cursor is closed whether or not it had a row, so each bind opens and
                // releases its own cursor.
                currentPlayerCursor.close();
            } else {
                showGuestInfo();
            }
        }
    }

    /**
     * Reached only from inside bindUserInfo's null check, so container is non-null here.
     */
    private void showGuestInfo() {
        ((TextView) container.findViewById(R.id.usernameTV)).setText(container.getResources()
                .getString(R.string.Guest));
        ((TextView) container.findViewById(R.id.emailTV)).setText("studydeck.example");
    }

    public void unregister() {
        ObserverRegistry.removeListener(this);
    }

    @Override
    public void onDataChanged() {
        // Posting to the main looper means the views are updated on the UI thread, whichever
        // thread calls onDataChanged.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                bindUserInfo();
            }
        });
    }

    public void register() {
        ObserverRegistry.addListener(this);
    }
}
