/*
 * Builds an AlertDialog whose Download handler reads the pasted text, cuts it down to the part
 * after the last slash and before any query, and, for players with professional access, passes it
 * to ResourceRepository.fetchByLink with this fragment as the MediaCallback. Without that access
 * the upgrade dialog opens and nothing is fetched. When onResourceFetched runs, either an error
 * message appears under the restored input or the Download button turns into Finish. The view and
 * dialog fields are set in onCreateDialog, and the panel helpers and onResourceFetched depend on
 * them.
 */
package com.pridevel.pridevel.sceneOnlineResources.downloadByLink;

import ac.topgrade.android.course.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridevel.pridevel.network.media.MediaCallback;
import com.pridevel.pridevel.network.media.ResourceRepository;
import com.pridevel.pridevel.database.PlayerStore;
import com.pridevel.pridevel.database.QuizEntryStore;
import com.pridevel.pridevel.utils.UpgradeDialogs;
import com.pridevel.pridevel.model.Quiz;
import com.pridevel.pridevel.model.QuizPage;

import java.net.HttpURLConnection;

/**
 * Lets the user paste a shareable link, fetch that resource and import it. The result arrives
 * through onResourceFetched. Only one of the input, loading and complete panels is visible at a
 * time.
 */
public class DownloadByLinkDialog extends DialogFragment implements MediaCallback {
    EditText linkInput;
    TextView errorText;
    LinearLayout loadingLayout;
    LinearLayout completeLayout;
    LinearLayout inputLayout;
    ResourceRepository downloader;
    /**
     * Kept so the panel helpers and onResourceFetched can reach its buttons; getButton only
     * returns them once the dialog has been shown.
     */
    AlertDialog dialog;

    /**
     * The framework re-creates fragments through this no-argument constructor, so state must not
     * depend on constructor arguments.
     */
    public DownloadByLinkDialog() {
        // Required empty public constructor
    }

    public static DownloadByLinkDialog newInstance() {
        return new DownloadByLinkDialog();
    }

    /**
     * Leaves the dialog buttons untouched; onResourceFetched configures them itself after calling
     * this.
     */
    private void showCompletePanel(){
        hideAllPanels();
        completeLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Re-enables Download and Cancel, which showLoadingPanel disables.
     */
    private void showInputPanel(){
        hideAllPanels();
        inputLayout.setVisibility(View.VISIBLE);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        downloader = new ResourceRepository(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with a null parent because setView on the builder attaches it.
        View dialogView = inflater.inflate(R.layout.download_by_shareable_link_dialog, null);
        linkInput = dialogView.findViewById(R.id.sharableLinkET);
        errorText = dialogView.findViewById(R.id.errorTV);
        loadingLayout = dialogView.findViewById(R.id.loadingLL);
        completeLayout = dialogView.findViewById(R.id.completeLL);
        inputLayout = dialogView.findViewById(R.id.inputLL);
        // Both buttons get null listeners so the builder still creates them. The real Download
        // handler is attached in onShow instead, which stops a click from closing the dialog
        // automatically.
        dialog = new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.ic_file_download_app_color_24dp)
                .setTitle(R.string.download_by_link)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.download, null)
                .setView(dialogView)
                .create();
        // Inside the anonymous listeners, this refers to the listener, but fetchByLink needs the
        // fragment as its MediaCallback.
        final DownloadByLinkDialog self = this;
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button downloadBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                downloadBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String shareableUrl = linkInput.getText().toString();

                        // Only a completely empty field is rejected; text made only of spaces goes
                        // on to the stripping below.
                        if(shareableUrl.isEmpty()){
                            errorText.setVisibility(View.VISIBLE);
                            errorText.setText(R.string.Please_enter_a_sharable_link);
                        } else {
                            errorText.setVisibility(View.GONE);
                            errorText.setText("");

                            // strip url
                            if(shareableUrl.contains("/")){
                                // Keeps only what follows the last slash, so a pasted a/b/abc?x=1
                                // becomes abc?x=1 here and abc after the query is cut below. Text
                                // without a slash is kept whole.
                                shareableUrl = shareableUrl.substring(shareableUrl.lastIndexOf("/")+1);
                            }
                            if(shareableUrl.contains("?")){
                                // Cuts from the first question mark onward. A link ending in a
                                // slash has already become an empty string by this point, and that
                                // empty value is what gets passed on.
                                shareableUrl = shareableUrl.substring(0, shareableUrl.indexOf("?"));
                            }

                            // check player has professional account
                            if(PlayerStore.hasProfessionalAccess(getActivity())){
                                // Download and Cancel are disabled while the request runs, so the
                                // dialog cannot fetch again or close before onResourceFetched
                                // arrives.
                                showLoadingPanel(view);
                                // Post shareable url
                                downloader.fetchByLink(getActivity(), shareableUrl, self);
                            } else {
                                // The input panel stays visible and the buttons stay enabled, so
                                // the user can retry after upgrading.
                                UpgradeDialogs.showUploadUpgrade(getActivity());
                            }
                        }

                    }
                });
            }
        });
        return dialog;
    }

    /**
     * Each show helper calls this first, then makes its own panel visible.
     */
    private void hideAllPanels(){
        loadingLayout.setVisibility(View.GONE);
        completeLayout.setVisibility(View.GONE);
        inputLayout.setVisibility(View.GONE);
    }

    /**
     * The clicked Download button is passed in only for its window token, which hideKeyboard
     * needs.
     */
    private void showLoadingPanel(View view){
        hideAllPanels();
        loadingLayout.setVisibility(View.VISIBLE);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
        // hide keyboard
        hideKeyboard(view);
    }

    private void hideKeyboard(View view){
        InputMethodManager imm = (InputMethodManager) dialog.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // If no input method manager is available, the keyboard is simply left as it is.
        if(imm != null){
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        }
    }

    /**
     * This dialog only fetches, so this callback and onPageLoadStarted and onPageLoaded from
     * MediaCallback stay empty.
     */
    @Override
    public void onResourceUploaded(Context context, int responseCode, Quiz quizObj, String localId) {
        // not used
    }

    @Override
    public void onPageLoadStarted(Boolean isPublic, View view) {
        // not used
    }

    @Override
    public void onResourceFetched(Context context, int responseCode, Quiz quizObj) {
        // Runs on every outcome, so a failure returns the user to the input with their text still
        // there. The success branch then disables Cancel again.
        showInputPanel();
        errorText.setVisibility(View.VISIBLE);

        // On 200 the quiz is imported when present, and the positive button becomes Finish, which
        // dismisses the dialog. Cancel is disabled and blanked, so Finish is the only way out. A
        // quiz that can't be stored ends like a failed download.
        if(responseCode == HttpURLConnection.HTTP_OK && quizObj != null && !QuizEntryStore.importQuiz(quizObj, context)) responseCode = 0;
        if(responseCode == HttpURLConnection.HTTP_OK){
            showCompletePanel();
            showCompletePanel();

            //disable cancel btn
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setText("");
            // change positive btn
            Button okBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            okBtn.setEnabled(true);
            okBtn.setText(R.string.finish);
            // Replaces the Download handler, so a tap after a successful download dismisses the
            // dialog instead of fetching again.
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        } else {
            // Only these six codes have their own messages. Any other non-200 code, including the
            // 0 set above for a failed import, shows the connection message.
            switch (responseCode){
                case 106:
                    errorText.setText(R.string.only_owner_can_download);
                    break;
                case 107:
                    errorText.setText(R.string.only_certain_users_can_download);
                    break;
                case 102:
                    errorText.setText(R.string.that_resource_isnt_valid_use_quiz_maker);
                    break;
                case 103:
                    errorText.setText(R.string.that_resource_isnt_valid_use_flashcard_maker);
                    break;
                case 104:
                    errorText.setText(R.string.that_resource_isnt_valid_try_again);
                    break;
                case 105:
                    errorText.setText(R.string.Unable_to_download_resource_you_must_be_logged_in_first);
                    break;
                default:
                    errorText.setText(R.string.download_failed_please_check_connection);
                    break;
            }
        }
    }

    @Override
    public void onPageLoaded(Context context, int responseCode, QuizPage quizPageObj, Boolean isPublic, View view) {
        // not used
    }
}
