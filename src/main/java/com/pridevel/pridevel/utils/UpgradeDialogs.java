/*
 * Shows a "professional account" prompt whose message depends on the locked feature; each public
 * method looks up its string resource and passes it to one shared builder. Upgrade opens the
 * upgrade screen and Close dismisses the prompt. It uses the platform AlertDialog rather than the
 * AppCompat one used by DialogHelper, and it keeps no flag, so repeated calls stack prompts.
 */
package com.pridevel.pridevel.utils;

import ac.topgrade.android.course.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.pridevel.pridevel.sceneMisc.UpgradeActivity;

public class UpgradeDialogs {

  public static void showReadAloudUpgrade(Activity activity){
    String upgradeMsg = activity.getString(R.string.upgrade_to_a_professional_account_to_hear_questions_and_answers_read_aloud_in_over_18);
    showUpgradeMessage(activity, upgradeMsg);
  }

  public static void showImageAnswerUpgrade(Activity activity){
    String upgradeMsg = activity.getString(R.string.upgrade_to_a_professional_account_to_add_images_as_answers);
    showUpgradeMessage(activity, upgradeMsg);
  }

  public static void showLanguageUpgrade(Activity activity){
    String upgradeMsg = activity.getString(R.string.upgrade_to_a_professional_account_to_access_all_language_courses);
    showUpgradeMessage(activity, upgradeMsg);
  }

  public static void showSmartModeUpgrade(Activity activity){
    String upgradeMsg = activity.getString(R.string.upgrade_to_a_professional_account_to_unlock_smart_and_quick_mode);
    showUpgradeMessage(activity, upgradeMsg);
  }

  public static void showUploadUpgrade(Activity activity){
        String upgradeMsg = activity.getString(R.string.upgrade_to_a_professional_account_to_upload_and_download_content_if_you_already_have_a);
        showUpgradeMessage(activity, upgradeMsg);
  }

  /**
   * A null or finishing activity returns silently; both checks must stay ahead of the first use of
   * the activity.
   */
  private static void showUpgradeMessage(final Activity activity, String message){

    if( activity == null || activity.isFinishing() ) {
      return;
    }

    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setTitle(R.string.professional_account);
    builder.setMessage(message);

    builder.setPositiveButton(
        activity.getString(R.string.upgrade),
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            // Starts the upgrade screen from the activity that showed the prompt.
            Intent intent = new Intent(activity, UpgradeActivity.class);
            activity.startActivity(intent);
          }
        });
    // Null listener: Close only dismisses the dialog.
    builder.setNegativeButton(R.string.close, null);

    // Builder.show() creates and shows the dialog in one call.
    builder.show();
  }
}
