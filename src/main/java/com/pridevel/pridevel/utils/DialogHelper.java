/*
 * Builds and shows AlertDialogs for messages, sharing the app, contacting support, upgrading and
 * syncing, and skips each one when the activity is finishing. Three static flags stop duplicates:
 * a flagged dialog sets its flag after show(), and its dismiss listener clears it, so while one is
 * open further calls of that kind do nothing. resourceDialogShown is shared by the share-resource,
 * sync-scores and sync-resource dialogs, so while one of them is open the other two are not shown.
 * The message, share-app and upgrade dialogs keep no flag and can stack.
 */
package com.pridevel.pridevel.utils;

import ac.topgrade.android.course.R;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.pridevel.pridevel.database.PlayerStore;
import com.pridevel.pridevel.api.scores.ScoresLoader;
import com.pridevel.pridevel.sceneMisc.FeedbackActivity;
import com.pridevel.pridevel.sceneMisc.UpgradeActivity;
import com.pridevel.pridevel.sceneOnlineResources.OnlineResourcesActivity;

public class DialogHelper {

  /**
   * Static, so a dialog open in one activity also blocks the same kind in another activity until
   * it is dismissed.
   */
  private static Boolean cloudDialogShown = false;
  private static Boolean contactDialogShown = false;
  private static Boolean resourceDialogShown = false;

  public static void showMessageDialog(final Activity activity, String title, String message, int iconId) {
    // A finishing activity has no usable window for a new dialog, so the dialog is not built at
    // all.
    if (!activity.isFinishing()) {
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      builder.setIcon(iconId);
      builder.setTitle(title);
      builder.setMessage(message);
      // A null listener means OK just closes the dialog.
      builder.setPositiveButton(activity.getString(R.string.ok), null);
      builder.create().show();
    }
  }

  public static void showCloudDialog(final Activity activity, String title, String message) {
    if (!DialogHelper.cloudDialogShown && !activity.isFinishing()) {
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      builder.setIcon(R.drawable.ic_cloud_24dp);
      builder.setTitle(title);
      builder.setMessage(message);
      builder.setPositiveButton(activity.getString(R.string.ok), null);
      builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
          // Cleared on every dismissal, whether by OK, back or an outside tap, so the next call
          // can show the dialog again.
          DialogHelper.cloudDialogShown = false;
        }
      });
      builder.create().show();

      // Set only when a dialog was actually shown; a skipped call leaves the flag unchanged.
      DialogHelper.cloudDialogShown = true;
    }
  }

  public static void showShareAppDialog(final Activity activity) {
    if (!activity.isFinishing()) {
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      builder.setIcon(R.drawable.ic_favorite_24dp);
      builder.setTitle(activity.getString(R.string.share_topgrade));
      builder.setMessage(R.string.share_topgrade_message);
      builder.setNegativeButton(activity.getString(R.string.cancel), null);

      builder.setPositiveButton(
          activity.getString(R.string.Continue),
          new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,
                                int which) {

              // The store link is built from the running package name, so it follows the installed
              // application id.
              String url = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
              Intent i = new Intent();

              // ACTION_SEND with text/plain lets the system offer any app that accepts shared
              // text.
              i.setAction(Intent.ACTION_SEND);
              i.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_topgrade_intent_message) + " " + url);
              i.setType("text/plain");

              activity.startActivity(i);
            }
          });

      // Empty listener: this dialog has no flag to reset.
      builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
        }
      });
      builder.create().show();

    }
  }

  public static void showContactDialog(final Activity activity, String title, String message) {
    // Uses the same cloud icon as showCloudDialog but its own flag, so the two can be open
    // together.
    if (!DialogHelper.contactDialogShown && !activity.isFinishing()) {
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      builder.setIcon(R.drawable.ic_cloud_24dp);
      builder.setTitle(title);
      builder.setMessage(message);
      builder.setNegativeButton(activity.getString(R.string.close), null);

      builder.setPositiveButton(
          activity.getString(R.string.contact_us),
          new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,
                                int which) {

              // Opens the feedback screen on top of the current activity.
              Intent intent = new Intent(activity, FeedbackActivity.class);
              activity.startActivity(intent);
            }
          });


      builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
          DialogHelper.contactDialogShown = false;
        }
      });

      builder.create().show();
      DialogHelper.contactDialogShown = true;
    }
  }

  public static void showShareResourceDialog(final Activity activity) {
    // Checks and sets the same flag as the two sync dialogs below.
    if (!DialogHelper.resourceDialogShown && !activity.isFinishing()) {
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      builder.setIcon(R.drawable.ic_share_24dp);
      builder.setTitle(activity.getString(R.string.share_resource));
      builder.setMessage(R.string.to_share_this_resource_with_your_friends);
      builder.setNegativeButton(activity.getString(R.string.cancel), null);

      builder.setPositiveButton(
          activity.getString(R.string.Continue),
          new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,
                                int which) {
              Intent intent = new Intent(activity, OnlineResourcesActivity.class);
              activity.startActivity(intent);
            }
          });

      builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
          DialogHelper.resourceDialogShown = false;
        }
      });
      builder.create().show();
      DialogHelper.resourceDialogShown = true;
    }
  }

  /**
   * resourceId and revisionResourceId are passed unchanged to ScoresLoader.loadScores.
   */
  public static void showSyncScoresDialog(final Activity activity, final String resourceId, final String  revisionResourceId ) {
    if (!DialogHelper.resourceDialogShown && !activity.isFinishing()) {
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      builder.setIcon(R.drawable.ic_sync_app_color_24dp);
      builder.setTitle(activity.getString(R.string.Sync_scores));
      builder.setMessage(activity.getString(R.string.sync_the_logged_in_users_scores));
      builder.setNegativeButton(activity.getString(R.string.cancel), null);

      builder.setPositiveButton(
          activity.getString(R.string.Sync),
          new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,
                                int which) {
              // A remote id above zero means a logged-in player; for zero or a negative id nothing
              // is loaded and the login toast is shown.
              int playerId = PlayerStore.getCurrentPlayerRemoteId();

              if( playerId > 0 ){

                // The application context is used so the loader keeps no reference to this
                // activity.
                final ScoresLoader scoresLoader = new ScoresLoader(activity.getApplicationContext());
                scoresLoader.loadScores(resourceId, revisionResourceId, activity.getApplicationContext(), null);

                // Shown as soon as loadScores returns, not when the sync is confirmed.
                Toast.makeText(activity, "Syncing. Visit quizportal.example to see your scores.", Toast.LENGTH_LONG).show();

              }else{
                Toast.makeText(activity, "Unable to sync, please login.", Toast.LENGTH_LONG).show();
              }
            }
          });

      builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
          DialogHelper.resourceDialogShown = false;
        }
      });
      builder.create().show();
      DialogHelper.resourceDialogShown = true;
    }
  }

  /**
   * No flag, so repeated calls stack dialogs; the caller supplies the full message text.
   */
  public static void showUpgradeDialog(final Activity activity, String message) {

    if (!activity.isFinishing()) {

      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      builder.setIcon(R.drawable.ic_supervisor_account_24dp);
      builder.setTitle(activity.getString(R.string.account_upgrade));
      builder.setMessage(message);
      builder.setNegativeButton(activity.getString(R.string.cancel), null);

      builder.setPositiveButton(
          activity.getString(R.string.more_info),
          new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              Intent intent = new Intent(activity, UpgradeActivity.class);
              activity.startActivity(intent);
            }
          });

      builder.create().show();
    }
  }

  public static void showSyncResourceDialog(final Activity activity) {

    // Same flag as the other resource dialogs, so it is not shown while one of them is open.
    if (!DialogHelper.resourceDialogShown && !activity.isFinishing()) {
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      builder.setIcon(R.drawable.ic_sync_app_color_24dp);
      builder.setTitle(activity.getString(R.string.Sync_scores));
      builder.setMessage(activity.getString(R.string.to_sync_the_scores_of_this_resource));
      builder.setNegativeButton(activity.getString(R.string.cancel), null);

      builder.setPositiveButton(
          activity.getString(R.string.upload),
          new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,
                                int which) {
              // The Upload button only opens the online resources screen; no upload starts here.
              Intent intent = new Intent(activity, OnlineResourcesActivity.class);
              activity.startActivity(intent);
            }
          });

      builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
          DialogHelper.resourceDialogShown = false;
        }
      });
      builder.create().show();
      DialogHelper.resourceDialogShown = true;
    }
  }

}
