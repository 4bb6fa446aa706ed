/*
 * Shows an email form in an AlertDialog and, on Submit, checks the address locally before handing
 * it to UserRepository.resetPassword with this fragment as the callback. While the request runs,
 * setLoading swaps the input layout for a loading layout. onPasswordResetResult swaps them back,
 * then either closes the dialog with a toast or shows an error under the field. The view fields
 * are filled in onCreateDialog and read by both the click handler and the callback, so
 * onCreateDialog must run first.
 */
package com.pridevel.pridevel.sceneOnlineResources.passwordreset;

import ac.topgrade.android.course.R;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevel.pridevel.model.AuthToken;
import com.pridevel.pridevel.model.User;
import com.pridevel.pridevel.user.api.AuthCallback;
import com.pridevel.pridevel.user.api.UserRepository;

import java.net.HttpURLConnection;

/**
 * Dialog that asks UserRepository to send a password reset email. The outcome arrives through
 * onPasswordResetResult; the other AuthCallback methods are left empty here.
 */
public class PasswordResetDialog extends DialogFragment implements AuthCallback {
    UserRepository authService;

    EditText emailField;
    TextView errorText;
    LinearLayout inputLayout;
    LinearLayout loadingLayout;

    AlertDialog dialog = null;

    public PasswordResetDialog(){
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        View dialogLayout = getActivity().getLayoutInflater().inflate(R.layout.password_reset_dialog, null);

        authService = new UserRepository(getActivity());

        // Both buttons get null listeners here; Cancel still closes the dialog on click, while
        // Submit's real handler is attached in onShow.
        dialog = new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.ic_supervisor_account_24dp)
                .setTitle(getActivity().getString(R.string.reset_password))

                .setNegativeButton(getActivity().getString(R.string.cancel), null)
                .setPositiveButton(getActivity().getString(R.string.Submit), null)
                .setView(dialogLayout)
                .create();

        // Keeps the fragment, and so the callback target of a pending request, across
        // configuration changes; onDestroyView checks this flag.
        setRetainInstance(true);

        dialog.setOnShowListener(new Dialog.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {

                // The button exists only once the dialog is shown; replacing its click listener
                // here stops AlertDialog's automatic dismiss, so validation errors keep the dialog
                // open.
                Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Reset the error message
                        errorText.setText("");
                        errorText.setVisibility(View.GONE);

                        String email = emailField.getText().toString();
                        // Checks stop at the first failure: "" gives the enter-an-email message,
                        // "name.example" fails the @ test, and "a@b" passes on to the request.
                        if(email.isEmpty()){
                            errorText.setText(R.string.Please_enter_an_email_address);
                            errorText.setVisibility(View.VISIBLE);
                        }
                        else if(!email.contains("@")){
                            errorText.setText(R.string.Please_enter_a_valid_email_address);
                            errorText.setVisibility(View.VISIBLE);
                        }
                        else{

                            // The input form stays hidden until onPasswordResetResult calls
                            // setLoading(false).
                            setLoading(true);
                            authService.resetPassword(view.getContext(), PasswordResetDialog.this, emailField.getText().toString());
                        }
                    }
                });
            }
        });


        // These lookups run after the onShow listener is registered but before the dialog is
        // shown, so the click handler finds them set.
        emailField = dialogLayout.findViewById(R.id.emailET);
        errorText = dialogLayout.findViewById(R.id.errorTV);
        inputLayout = dialogLayout.findViewById(R.id.inputLL);
        loadingLayout = dialogLayout.findViewById(R.id.loadingLL);

        return dialog;
    }


    @Override
    public void onDestroyView(){
        Dialog dialog = getDialog();

        // With a retained instance, clearing the dismiss message stops the dialog from dismissing
        // itself when the view is torn down on a configuration change.
        if((dialog!=null)&&getRetainInstance()){
            dialog.setDismissMessage(null);
        }

        super.onDestroyView();
    }

    public static PasswordResetDialog newInstance(){

        return new PasswordResetDialog();
    }

    /**
     * Only toggles the form and loading view; it leaves the error text alone, so callers set that
     * separately.
     */
    final void setLoading(Boolean loading){

        if(loading){
            inputLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
        }
        else{
            inputLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAuthResult(Context context, int httpResultCode, AuthToken authToken) {

    }

    @Override
    public void onPasswordResetResult(Context context, int httpResultCode) {
        // The form is restored first in every branch, so any error set below is visible.
        setLoading(false);

        if(httpResultCode == HttpURLConnection.HTTP_OK) {
            Toast.makeText(context, R.string.Password_Reset_Email_Sent, Toast.LENGTH_SHORT).show();
            dismiss();
        }
        else if(httpResultCode == 107) {
            errorText.setText(R.string.No_account_exists_with_that_email_address);
            errorText.setVisibility(View.VISIBLE);
        }
        else if(httpResultCode == -1){
            errorText.setText(R.string.Connection_failed_Please_check_your_internet_connection_and_try_again_If_the_problem_continues_please_email_us);
            errorText.setVisibility(View.VISIBLE);
        }
        else{
            errorText.setText(R.string.reset_failed_please_email_us_at_if_the_problem_continues);
            errorText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onProfileResult(Context context, int httpResponseCode, User user) {

    }
}
