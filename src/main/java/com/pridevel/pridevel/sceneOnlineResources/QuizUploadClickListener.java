package com.pridevel.pridevel.sceneOnlineResources;

import ac.topgrade.android.course.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pridevel.pridevel.network.media.MediaCallback;
import com.pridevel.pridevel.network.media.ResourceRepository;
import com.pridevel.pridevel.database.PlayerStore;
import com.pridevel.pridevel.database.QuizEntryStore;
import com.pridevel.pridevel.utils.UpgradeDialogs;
import com.pridevel.pridevel.model.Quiz;
import com.pridevel.pridevel.model.QuizPage;
import com.pridevel.pridevel.sceneOnlineResources.upload2.ImportCallback;
import com.pridevel.pridevel.sceneOnlineResources.upload2.ResourceImporter;
import com.pridevel.pridevel.sceneOnlineResources.login.AccountDialogPresenter;
import com.pridevel.pridevel.sceneOnlineResources.upload.UploadDialog;

/**
 * Uploads a local quiz in stages: confirm, check the author, choose public or private, import,
 * then upload, with a progress dialog throughout.
 */
public class QuizUploadClickListener implements AdapterView.OnItemClickListener, ImportCallback, MediaCallback {

    private Activity activity;
    private ResourceRepository downloader;
    private UploadDialog dialogFragment;

    QuizUploadClickListener(Activity activity, ResourceRepository downloader) {
        this.activity = activity;
        this.downloader = downloader;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
        if (activity != null) {
            if (PlayerStore.hasProfessionalAccess(activity)) {
                final TextView titleTextView = view.findViewById(R.id.quizTitle);
                // A missing online-id tag means the quiz was never uploaded, so a plain upload is
                // offered instead of an update.
                final String quizId = titleTextView.getTag(R.string.quiz_id) != null ?
                        titleTextView.getTag(R.string.quiz_id).toString() :
                        null;

                final ListView listView = (ListView) parent;
                AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                String buttonText = activity.getString(R.string.upload);
                if (quizId != null) {
                    alert.setTitle(activity.getString(R.string.upload) + " " + titleTextView.getText());
                    // The quiz already has an online copy, and confirming overwrites it.
                    alert.setMessage(R.string.this_quiz_is_already_online_uploading_will_override_the_online_copy);
                    buttonText = activity.getString(R.string.update);
                } else {
                    alert.setTitle(activity.getString(R.string.upload) + " " + titleTextView.getText());
                }
                // Captured because "this" inside the anonymous listener refers to that listener.
                final QuizUploadClickListener listener = this;
                alert.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        confirmUpload(view, listView, titleTextView, position, listener);
                    }
                });
                alert.setNeutralButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        listView.setItemChecked(position, false);
                        listView.setSelected(false);
                    }
                });
                alert.create().show();

                // show() does not block, so the row stays highlighted while the dialog is open.
                // Every button path clears it.
                listView.setItemChecked(position, true);
                listView.setSelected(true);
            } else {
                UpgradeDialogs.showUploadUpgrade(activity);
            }
        }
    }

    /**
     * Shows the upload progress dialog
     *
     * @param title name of the resource
     */
    private void showProgressDialog(String title) {
        this.dialogFragment = UploadDialog.newInstance(title);
        this.dialogFragment.show(activity.getFragmentManager(), "dialog");
    }

    /**
     * Asks user to confirm the upload. Upload can only be done for one's own resources. Also the
     * user will be able to set the visiblity of the resource to public or private.
     *
     * @param view view that the user clicked
     * @param listView listview in which the view exists
     * @param titleTextView reference to the textView containing the title of the resource that
     *                      has been selected
     * @param position position of the row the user clicked
     * @param callback callback to alter UI elements during interactions with the API
     */
    private void confirmUpload(View view, ListView listView, final TextView titleTextView, final int position, final ImportCallback callback) {
        // QuizRowAdapter sets the row view id to the local _id cast to int, so this is the local
        // entry to import.
        final int localId = view.getId();
        // The cursor is closed below on both moveToFirst branches. The dialog callbacks use only
        // localId, never the cursor.
        final Cursor cursor = PlayerStore.getCurrentPlayerCursor();

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int authorColumnIndex = cursor.getColumnIndex("player_remote_id");
                // The player's remote id is compared as a string with the uploader tag on the row.
                String authorOfResourceId = String.valueOf(cursor.getInt(authorColumnIndex));

                // Rows without an uploader tag pass this check. Only a different, known owner is
                // refused.
                if ( (titleTextView.getTag(R.string.idOfUserWhoUploadedQuiz) != null) && !authorOfResourceId.equals(titleTextView.getTag(R.string.idOfUserWhoUploadedQuiz).toString())) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(listView.getContext());
                    builder.setTitle("Access Denied");
                    builder.setMessage("You can only upload your own resources. Try uploading a resource you've created instead.");
                    builder.setNegativeButton(R.string.ok, null);

                    AlertDialog alert = builder.create();
                    alert.show();
                    listView.setItemChecked(position, false);
                    listView.setSelected(false);
                } else {
                    AlertDialog.Builder alert = new AlertDialog.Builder(listView.getContext());
                    alert.setTitle(R.string.upload_privacy_setting);
                    alert.setMessage(R.string.do_you_want_the_uploaded_quiz_to_be_public_or_private);

                    alert.setPositiveButton(R.string.public_string, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // true marks the upload as public. The private button below passes
                            // false.
                            ResourceImporter.startImport(localId, true, activity, callback, downloader);
                            listView.setItemChecked(position, false);
                            listView.setSelected(false);
                        }
                    });
                    alert.setNeutralButton(R.string.private_string, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            ResourceImporter.startImport(localId, false, activity, callback, downloader);
                            listView.setItemChecked(position, false);
                            listView.setSelected(false);
                        }
                    });
                    alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            listView.setItemChecked(position, false);
                            listView.setSelected(false);
                        }
                    });

                    alert.create().show();
                    listView.setItemChecked(position, true);
                    listView.setSelected(true);
                }
            } else {
                // With no current player row, the account dialog is shown instead.
                showAccountDialog(listView, position);
            }
            cursor.close();
        } else {
            showAccountDialog(listView, position);
        }
    }

    /**
     * Shows the account dialog
     *
     * @param listView listview in which the view exists of the row
     * @param position position of the row the user clicked
     */
    private void showAccountDialog(ListView listView, int position){
        new AccountDialogPresenter(
                activity.getFragmentManager(),
                activity
        ).showAccountDialog(activity);
        // Clears the row highlight that was set while the confirm dialog was open.
        listView.setItemChecked(position, false);
        listView.setSelected(false);
    }

    /**
     * Shows the progress dialog with the title of the resource which is being uploaded
     *
     * @param title name of the resource
     */
    @Override
    public void onTitle(String title) {
        // This creates dialogFragment. onResourceLoaded and onResourceUploaded use it without a
        // null check, so this must run before them.
        showProgressDialog(title);
    }

    /**
     * Show the current processed pages of the resource which is currently being uploaded
     *
     * @param currentProgress current pages processed
     * @param size total pages the resource has
     */
    @Override
    public void onProgress(final int currentProgress, final int size) {
        // Posted with runOnUiThread so the dialog is touched on the UI thread whichever thread
        // calls this.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialogFragment != null) {
                    // Shows progress such as 3/12 after the processing label.
                    dialogFragment.setProgressText(activity.getString(R.string.processing_question) + currentProgress + "/" + size);
                }
            }
        });
    }

    /**
     * Once the resource to be uploaded has been loaded start upload
     *
     * @param quiz resource to be uploaded
     * @param isPublic visibility of the resource
     */
    @Override
    public void onResourceLoaded(final Quiz quiz, int localId, final Boolean isPublic) {
        final QuizUploadClickListener listener = this;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialogFragment.setProgressText(activity.getString(R.string.uploading_quiz_may_take_time));
                // The upload starts from the UI thread, and its result arrives in
                // onResourceUploaded.
                downloader.uploadResource(activity, quiz, isPublic, listener);
            }
        });

    }

    /**
     * Once the upload has finished check the status code.
     * Any status code not between 200-300 means resource has not been uploaded. A status code
     * between 200 - 300 means a success, which the user will be shown.
     *
     * @param context  context from which the method has been called
     * @param statusCode status code of the API response
     * @param quiz resource which has been uploaded
     * @param localId the local id of the quiz that was sent
     */
    @Override
    public void onResourceUploaded(final Context context, final int statusCode, final Quiz quiz, final String localId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The spinner is hidden whatever the outcome.
                dialogFragment.setProgressVisible(false);

                // 2xx means success, -1 is reported as a connection problem, and any other code is
                // a failure.
                if (statusCode >= 200 && statusCode < 300) {
                    dialogFragment.setDialogTitle("Upload Successful");
                    dialogFragment.setProgressText("Your resource has been uploaded.");

                    if (quiz != null) {
                        // The server id is stored on the local entry, so later clicks treat the
                        // quiz as already online.
                        QuizEntryStore.updateOnlineQuiz(quiz.userId, quiz.id, localId, quiz.slug, quiz);
                    }

                } else if (statusCode == -1) {
                    dialogFragment.setDialogTitle("Check Internet Connection");
                    dialogFragment.setProgressText("Your resource has not been uploaded, please check your internet connection and try again. If the problem persists please contact us.");
                } else {
                    dialogFragment.setDialogTitle("Upload Failed");
                    dialogFragment.setProgressText("Your resource has not been uploaded, please try again. If the problem persists please contact us.");
                }
            }
        });
    }

    /**
     * Not used
     */
    @Override
    public void onPageLoaded(Context context, int statusCode, QuizPage page, Boolean isPublic, View v) {

    }

    /**
     * Not used
     */
    @Override
    public void onResourceFetched(Context context, int statusCode, Quiz quiz) {}

    /**
     * Not used
     */
    @Override
    public void onPageLoadStarted(Boolean isPublic, View v) {}
}
