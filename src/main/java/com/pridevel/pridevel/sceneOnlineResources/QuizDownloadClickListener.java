package com.pridevel.pridevel.sceneOnlineResources;

import ac.topgrade.android.course.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.pridevel.pridevel.sceneOnlineResources.downloading.DownloadProgressDialog;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Listener that offers to download an online resource into local storage.
 */

public class QuizDownloadClickListener implements AdapterView.OnItemClickListener, MediaCallback {

    /**
     * Download repository, built once from the application context and reused for every click.
     */
    private ResourceRepository downloader; //responsible for fetching data from data source
    private Activity activity; //activity used to build the dialogs and read strings
    private DownloadProgressDialog dialogFragment; //dialog to show loading circle

    QuizDownloadClickListener(Activity activity){
        this.activity = activity;
        this.downloader = new ResourceRepository(activity.getApplicationContext());
    }

    /**
     * Shows a dialog with option to download. If confirmed download begins and loading circle is
     * shown. Once the download has finished the result is shown in the loading dialog.
     *
     * @param parent the ListView in which this listener has been added to.
     * @param view the view of the row which has been clicked,
     * @param position position in list view of the row which has been clicked,
     * @param id id of the row which has been clicked.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
        // With no activity the click does nothing: no dialog and no selection change.
        if (activity != null){
            // Without professional access only the upgrade dialog is shown and nothing is fetched.
            if (PlayerStore.hasProfessionalAccess(activity)) {
                final TextView titleTextView = view.findViewById(R.id.quizTitle); //reference to the title textView of the clicked row
                // Each row must carry tags under quiz_id, averageScoreFromAllRatings and
                // updated_at, because toString() is called on each tag directly.
                final String quizId  = titleTextView.getTag(R.string.quiz_id).toString(); //string tag stored in row under key @string/quiz_id
                String score = titleTextView.getTag(R.string.averageScoreFromAllRatings).toString(); //string containing the average of all ratings, will be reformatted if possible, otherwise remains this value

                if (score != null){
                    //attempt to format the score into 2dp
                    try {
                        // If the tag text is not a number, the exception is swallowed and the raw
                        // tag text is shown unchanged.
                        double value = Double.valueOf(score);

                        // Uses the default locale, so the decimal separator follows the device
                        // settings.
                        NumberFormat numberFormat = DecimalFormat.getInstance();
                        numberFormat.setMaximumFractionDigits(2);
                        numberFormat.setMinimumFractionDigits(0);
                        // Rounds away from zero at the second decimal, so 3.141 shows as "3.15". A
                        // minimum of 0 fraction digits makes 4.0 show as "4".
                        numberFormat.setRoundingMode(RoundingMode.UP);
                        score = numberFormat.format(value);

                    } catch (Exception e){}
                }
                String updatedAt = titleTextView.getTag(R.string.updated_at).toString(); //String tag stored in row under key of @string/updated_at

                AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                String buttonText = activity.getString(R.string.download);

                final ListView listView = (ListView) parent;

                // If a local entry already has this online id, the dialog offers an update that
                // replaces the local copy. Otherwise it offers a fresh download.
                if (QuizEntryStore.hasOnlineId(quizId)){
                    alert.setTitle(activity.getString(R.string.update) + " " + titleTextView.getText());
                    alert.setMessage(activity.getString(R.string.rating) + " " + score + "/5\n" +
                            activity.getString(R.string.last_updated) + " " + updatedAt + "\n" +
                            activity.getString(R.string.updating_will_override_the_local_copy));
                    buttonText = activity.getString(R.string.update);
                }else {
                    alert.setTitle(activity.getString(R.string.download) + " " + titleTextView.getText());
                    alert.setMessage(activity.getString(R.string.rating) + " " + score + "/5\n" +
                            activity.getString(R.string.last_updated) + " " + updatedAt);
                }

                // Inside the anonymous click listener "this" is that listener, so this object is
                // captured to receive the download result.
                final QuizDownloadClickListener listener = this;
                alert.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The progress dialog must exist before the fetch starts, because
                        // onResourceFetched calls showResult on dialogFragment.
                        showProgressDialog(titleTextView.getText().toString());

                        //start fetching the resource, this listener is notified with the result
                        downloader.fetchResource(activity, quizId, listener);
                        listView.setItemChecked(position,false);
                        listView.setSelected(false);
                    }
                });
                alert.setNeutralButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        listView.setItemChecked(position,false);
                        listView.setSelected(false);
                    }
                });
                alert.create().show();

                // show() does not block, so the row stays highlighted while the dialog is open.
                // Either button clears it again.
                listView.setItemChecked(position,true);
                listView.setSelected(true);
            } else {
                UpgradeDialogs.showUploadUpgrade(activity);
            }
        }
    }

    /**
     * Show loading circle fragment with resource name.
     *
     * @param name name of resource to be downloaded
     */
    private void showProgressDialog(String name){
        dialogFragment = DownloadProgressDialog.newInstance(name);
        dialogFragment.show(activity.getFragmentManager(), "dialog");
    }


    /**
     * Shows the status code of the download in the loading circle fragment and stores the
     * downloaded quiz locally if one was returned.
     *
     * @param context context from where the method was initially called
     * @param statusCode status code of the download
     * @param quiz the downloaded resource
     */
    @Override
    public void onResourceFetched(Context context, int statusCode, Quiz quiz){
        // The status is shown even when no quiz came back.
        dialogFragment.showResult(statusCode);

        // Only a returned quiz is imported. A failed download only reports its status code.
        if (quiz != null){
            //store the downloaded quiz in local storage; one that can't be stored shows as failed
            if (!QuizEntryStore.importQuiz(quiz, context)) dialogFragment.showResult(0);
        }
    }

    /**
     * Not used
     */
    @Override
    public void onResourceUploaded(Context context, int statusCode, Quiz quiz, String localId){

    }

    /**
     * Not used
     */
    @Override
    public void onPageLoaded(Context context, int statusCode, QuizPage page, Boolean isPublic, View v) {}

    /**
     * Not used
     */
    @Override
    public void onPageLoadStarted(Boolean isPublic, View v){}
}
