/*
 * Picks the account dialog to show from whether a current player row exists, then moves between an
 * options dialog, a login dialog and a register dialog. The constructor reads the saved default
 * email once from the "PrideVelPreferences" store, and that value pre-fills the login dialog. Both
 * fragment dialogs are shown under the same "dialog" tag and kept in currentDialog. Logging out
 * clears the stored auth, signs the player out and then starts a guest login, in that order.
 */
package com.pridevel.pridevel.sceneOnlineResources.login;

import ac.topgrade.android.course.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.pridevel.pridevel.data.remote.SocialLoginHelper;
import com.pridevel.pridevel.database.AuthDao;
import com.pridevel.pridevel.database.PlayerStore;
import com.pridevel.pridevel.sceneOnlineResources.register.RegisterDialog;

public class AccountDialogPresenter {

    private FragmentManager fragmentManager;
    private DialogFragment currentDialog;
    /**
     * Stays the empty string when nothing is saved. It is read only in the constructor, so an
     * email saved later by the login dialog reaches only presenters built after that.
     */
    private String defaultEmail = "";

    public AccountDialogPresenter(FragmentManager fragmentManager,
                                  Context context) {
        this.fragmentManager = fragmentManager;
        SharedPreferences prefs = context.getSharedPreferences("PrideVelPreferences", Context.MODE_PRIVATE);
        defaultEmail = prefs.getString("defaultUserEmail", "");
    }

    /**
     * The login dialog's title reuses the same string resource as the options dialog's login
     * button.
     */
    private void showLoginDialog() {
        currentDialog = LoginDialogFragment.newInstance(R.string.alert_dialog_two_buttons_title, defaultEmail);
        currentDialog.show(fragmentManager, "dialog");
    }

    private void showRegisterDialog() {
        currentDialog = RegisterDialog.newInstance(
                R.string.alert_dialog_two_buttons_register_title);
        currentDialog.show(fragmentManager, "dialog");
    }

    /**
     * Each of the three buttons dismisses this alert before opening the next dialog, leaving one
     * dialog on screen at a time.
     */
    private void showAccountOptionsDialog(final Activity activity) {
        AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        alertDialog.setTitle(activity.getString(R.string.user_account));
        alertDialog.setMessage(
                activity.getString(R.string.register_a_new_pridevel_com_account_or_login_to_an_existing_one));
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.alert_dialog_two_buttons_title), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showLoginDialog();
            }
        });
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, activity.getString(R.string.alert_dialog_two_buttons_register_title), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showRegisterDialog();
            }
        });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.close), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * A null cursor and an empty cursor both lead to the login options. Only the first row is
     * read, and the cursor is closed only on the non-null path.
     */
    public void showAccountDialog(final Activity activity) {
        Cursor cursor = PlayerStore.getCurrentPlayerCursor();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // The email and name are read by column name, so both columns must be present in
                // the cursor that PlayerStore returns.
                String playerEmail = cursor.getString(cursor.getColumnIndex("player_email"));
                String playerName = cursor.getString(cursor.getColumnIndex("player_name"));
                showLoggedInDialog(activity, playerEmail, playerName);
            } else {
                // Not logged in so show login options
                showAccountOptionsDialog(activity);
            }
            cursor.close();
        } else {
            // Not logged in so show login options
            showAccountOptionsDialog(activity);
        }
    }

    private void showLoggedInDialog(final Activity activity, String playerEmail, String playerName) {
        AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        alertDialog.setTitle(activity.getString(R.string.user_account));
        alertDialog.setMessage(
                activity.getString(R.string.you_are_currently_logged_in_as) + playerName + " (" + playerEmail + ").");
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.logout), new DialogInterface.OnClickListener() {
            // Tokens are cleared first, then the player is signed out, and only after that is a
            // guest login started with a null second argument.
            public void onClick(DialogInterface dialog, int which) {
                // Clear out the authentication tokens
                AuthDao.clearAuth();
                PlayerStore.signOut(activity.getApplicationContext());
                SocialLoginHelper socialLoginHelper = new SocialLoginHelper(activity.getApplicationContext());
                socialLoginHelper.loginAsGuest(activity, null);
                dialog.dismiss();
            }
        });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.close), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }
}
