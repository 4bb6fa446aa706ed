/*
 * Registers an account through an email form sent to UserRepository.register, or through Facebook
 * or Google sign-in, whose tokens go to SocialLoginHelper.loginWithProvider. Every route first
 * calls setLoading(true), which hides the form, shows the loading view and disables Close;
 * onAuthResult, onLoginResult and onProfileResult later close the dialog or restore the form with
 * an error. Sign-in screens report back through onActivityResult, which sends the Google request
 * code to handleGoogleSignInResult and any other code to the Facebook CallbackManager. The views
 * and dialog built in onCreateDialog are shared by the handlers, setLoading and the callbacks, so
 * onCreateDialog must run first.
 */
package com.pridevel.pridevel.sceneOnlineResources.register;

import ac.topgrade.android.course.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.pridevel.pridevel.database.AuthDao;
import com.pridevel.pridevel.model.AuthToken;
import com.pridevel.pridevel.model.User;
import com.pridevel.pridevel.data.remote.SocialLoginHelper;
import com.pridevel.pridevel.data.remote.SocialLoginListener;
import com.pridevel.pridevel.network.auth.RegisterBody;
import com.pridevel.pridevel.user.api.AuthCallback;
import com.pridevel.pridevel.user.api.UserRepository;

import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.List;

public class RegisterDialog extends DialogFragment implements AuthCallback, SocialLoginListener {
    UserRepository authService;
    SocialLoginHelper socialLoginService;
    EditText emailField;
    EditText passwordField;
    EditText usernameField;
    EditText confirmPasswordField;
    TextView errorText;

    AlertDialog dialog = null;
    CallbackManager facebookCallbackManager;
    LoginButton facebookLoginButton;

    GoogleSignInClient googleSignInClient;
    /**
     * Request code used when starting Google sign-in; onActivityResult compares against it to tell
     * the Google result apart from Facebook's.
     */
    int googleSignInRequestCode = 170;

    /**
     * The view fields stay null until onCreateDialog assigns them; newInstance, not this
     * constructor, supplies the title argument.
     */
    public RegisterDialog(){
        usernameField = null;
        emailField = null;
        passwordField = null;
        confirmPasswordField = null;
        errorText = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // Any request code other than 170 is handed to the Facebook CallbackManager, which
        // dispatches to the callback registered in onCreateDialog.
        if(requestCode == googleSignInRequestCode){
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleGoogleSignInResult(task);
        }
        else{
           this.facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        // Fails if the fragment was created without arguments; newInstance always sets them.
        int title = getArguments().getInt("title");

        final View dialogLayout = getActivity().getLayoutInflater().inflate(R.layout.register_dialog, null);
        // Saved for the Facebook callback, where this would refer to the anonymous
        // FacebookCallback instead of the fragment.
        final RegisterDialog registerDialog = this;

        // Keeps the fragment and its sign-in state across configuration changes; onDestroyView
        // checks this flag.
        setRetainInstance(true);

        final EditText usernameField = dialogLayout.findViewById(R.id.EditText_Username1);
        final EditText emailField = dialogLayout.findViewById(R.id.EditText_Email1);
        final EditText passwordField = dialogLayout.findViewById(R.id.EditText_Pwd1);
        final EditText confirmPasswordField = dialogLayout.findViewById(R.id.EditText_Pwd2);
        final TextView errorText = dialogLayout.findViewById(R.id.TextView_RegisterProblem);

        // The click handler below uses the final locals, while setLoading and the result callbacks
        // read these fields; both point at the same views.
        this.usernameField = usernameField;
        this.emailField = emailField;
        this.passwordField = passwordField;
        this.confirmPasswordField = confirmPasswordField;
        this.errorText = errorText;

        View registerButton = dialogLayout.findViewById(R.id.emailLoginButton);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String username = usernameField.getText().toString();
                String email = emailField.getText().toString();
                String password = passwordField.getText().toString();
                String confirmPassword = confirmPasswordField.getText().toString();

                // Reset their formatting
                usernameField.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                emailField.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                passwordField.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                confirmPasswordField.setBackgroundColor(getResources().getColor(R.color.colorWhite));

                // Checks stop at the first failure, so only one message and one red field show at
                // a time; for example, an empty username is reported even when the passwords also
                // differ.
                if(username.isEmpty()){
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(R.string.you_need_to_enter_a_username);
                    usernameField.setBackgroundColor(getResources().getColor(R.color.red_light));
                }
                else if(!RegisterDialog.isValidEmail(email)){
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(R.string.enter_a_valid_email);
                    emailField.setBackgroundColor(getResources().getColor(R.color.red_light));
                }
                else if(email.isEmpty()){
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(R.string.you_need_to_enter_an_email);
                    emailField.setBackgroundColor(getResources().getColor(R.color.red_light));
                }
                else if(password.isEmpty()){
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(R.string.you_need_to_enter_a_password);
                    passwordField.setBackgroundColor(getResources().getColor(R.color.red_light));
                }
                else if(!password.equals(confirmPassword)){
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(R.string.your_passwords_dont_match);
                    confirmPasswordField.setBackgroundColor(getResources().getColor(R.color.red_light));
                }
                else{
                    // Only reached when every check passed; the confirmation is passed along as
                    // typed.
                    registerUser(view.getContext(), username, email, password, confirmPassword);
                }
            }
        });


        // Close has a null listener, so AlertDialog's default close-on-click applies; setLoading
        // disables it during requests.
        dialog = new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.ic_supervisor_account_24dp)
                .setTitle(title)
                .setNegativeButton(R.string.close, null)
                .setView(dialogLayout)
                .create();
        // getWindow can return null, hence the check before setting the soft input mode.
        if(dialog.getWindow() != null) {
            // Resize the dialog when the keyboard is shown
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        final View.OnClickListener onClickFacebookLoginListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Show the loading layout
                setLoading(true);

                // Clicking the SDK's LoginButton starts the Facebook login; its outcome arrives
                // through onActivityResult and the callback registered below.
                facebookLoginButton.performClick();

            }
        };

        dialogLayout.findViewById(R.id.facebook_login_button).setOnClickListener(onClickFacebookLoginListener);

        // Set up Google Sign In
        GoogleSignInOptions.Builder googleSignInOptionsBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        googleSignInOptionsBuilder.requestIdToken("YOUR_GOOGLE_WEB_CLIENT_ID.apps.googleusercontent.com");
        googleSignInOptionsBuilder.requestEmail();

        GoogleSignInOptions googleSignInOptions = googleSignInOptionsBuilder.build();

        // The client asks for the user's email and an ID token; handleGoogleSignInResult reads
        // that ID token from the returned account.
        googleSignInClient = GoogleSignIn.getClient(dialogLayout.getContext(), googleSignInOptions);

        // Set the on click listener
        final View.OnClickListener onClickGoogleLoginListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Show the loading layout
                setLoading(true);

                startGoogleSignIn();
            }
        };

        dialogLayout.findViewById(R.id.google_login_button).setOnClickListener(onClickGoogleLoginListener);


        // Set up Facebook
        this.facebookCallbackManager = CallbackManager.Factory.create();

        this.facebookLoginButton = dialogLayout.findViewById(R.id.login_button);
        List<String> facebookReadPermissions = Arrays.asList("email");
        this.facebookLoginButton.setReadPermissions(facebookReadPermissions);

        // Makes the SDK start its login activity from this fragment, so the result reaches this
        // fragment's onActivityResult.
        this.facebookLoginButton.setFragment(this);

        this.facebookLoginButton.registerCallback(this.facebookCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The token is read from the SDK's current token rather than from loginResult; if
                // none is set, the failure toast below is shown and the form restored.
                AccessToken accessToken = AccessToken.getCurrentAccessToken();

                if(accessToken != null){
                    String tokenString = accessToken.getToken();

                    Activity activity = getActivity();

                    // If the activity is gone or finishing, no request is sent and the loading
                    // view is left as is.
                    if(activity != null && !activity.isFinishing()) {
                        if (RegisterDialog.this.socialLoginService == null) {
                            RegisterDialog.this.socialLoginService = new SocialLoginHelper(activity);
                        }

                        // The fragment is passed as both listener arguments, since it implements
                        // AuthCallback and SocialLoginListener.
                        RegisterDialog.this.socialLoginService.loginWithProvider(activity, "facebook", tokenString, registerDialog, registerDialog);
                    }
                }
                else{
                    String errorMessage = "Login failed. If the problem continues please email us.";
                    int duration = Toast.LENGTH_LONG;

                    Toast.makeText(dialogLayout.getContext(), errorMessage, duration).show();

                    setLoading(false);
                }
            }

            @Override
            public void onCancel() {
                String errorMessage = "Facebook login cancelled";
                int duration = Toast.LENGTH_LONG;

                Toast.makeText(dialogLayout.getContext(), errorMessage, duration).show();

                // Cancelling and failing both end by restoring the form so the user can pick
                // another route.
                setLoading(false);
            }

            @Override
            public void onError(FacebookException exception) {
                String errorMessage = "Login failed. If the problem continues please email us.";
                int duration = Toast.LENGTH_LONG;

                Toast.makeText(dialogLayout.getContext(), errorMessage, duration).show();

                setLoading(false);
            }
        });

        return dialog;
    }

    @Override
    public void onDestroyView(){
        Dialog dialog = getDialog();

        if((dialog!=null)&&getRetainInstance()){
            dialog.setDismissMessage(null);
        }

        super.onDestroyView();
    }

    /**
     * The title is a string resource id, read back in onCreateDialog and passed to setTitle.
     */
    public static RegisterDialog newInstance(int title){

        RegisterDialog fragment = new RegisterDialog();
        Bundle args = new Bundle();
        args.putInt("title", title);
        fragment.setArguments(args);

        return fragment;
    }

    public static boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private void startGoogleSignIn(){
        setLoading(true);

        // The result returns to onActivityResult under googleSignInRequestCode.
        Intent signInIntent = RegisterDialog.this.googleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, this.googleSignInRequestCode);
    }

    private void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask){
        try {
            // getResult throws ApiException when sign-in failed, which sends control to the catch
            // block instead of reading the account.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            String tokenString = account.getIdToken();

            Activity activity = getActivity();

            if(activity != null && !activity.isFinishing()) {
                if (socialLoginService == null) {
                    socialLoginService = new SocialLoginHelper(activity);
                }

                // The Google ID token goes to the same loginWithProvider call the Facebook route
                // uses, with "google" as the provider.
                socialLoginService.loginWithProvider(activity, "google", tokenString, this, this);
            }
        } catch (ApiException exception) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.

            Activity activity = getActivity();
            if(activity != null && !activity.isFinishing()) {
                // Check for the device not supporting Google
                if (exception.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_FAILED) {
                    Toast.makeText(getActivity(), "This device doesn't support Google Social Login. Please email us for more info.",
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), "Social login failed. Please email us if the problem continues.",
                            Toast.LENGTH_LONG).show();
                }

                setLoading(false);
            }
        }
    }

    /**
     * Saves the email as the default user email before the request, so it stays saved even when
     * registration fails.
     */
    private void registerUser(Context context, String username, String email, String password, String confirmPassword) {

        // Show the loading layout
        setLoading(true);

        // Set their default user email in preferences
        SharedPreferences sharedPreferences = context.getSharedPreferences("PrideVelPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("defaultUserEmail", email);
        editor.apply();

        // The confirmation is sent too, although the form has already checked that it matches.
        RegisterBody body = new RegisterBody(username, email, password, confirmPassword);

        // Built from the application context rather than the activity, and reused on later
        // attempts.
        if(this.authService == null) {
            this.authService = new UserRepository(context.getApplicationContext());
        }

        // The outcome arrives through onAuthResult.
        this.authService.register(context, AuthDao.accessToken, body, this);
    }

    /**
     * Every call clears the error text. Callers that show an error must call this first and set
     * the text afterwards, as onAuthResult and onLoginResult do.
     */
    private void setLoading(Boolean loading){

        // Reset the error formatting
        errorText.setVisibility(View.GONE);
        errorText.setText("");

        // Close is disabled while loading, so the dialog cannot be closed mid-request.
        // getButton only returns buttons once the dialog is shown, and every caller runs after
        // that.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(!loading);

        // Show the loading spinner
        if(loading){
            // Hide the keyboard if it is shown
            hideKeyboard(dialog.findViewById(R.id.EditText_Email1));
            // Both fields sit in the dialog's window, so either call hides the keyboard for it.
            hideKeyboard(dialog.findViewById(R.id.EditText_Pwd2));

            dialog.findViewById(R.id.loadingLL).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.registerFormLL).setVisibility(View.GONE);
        }
        else{
            dialog.findViewById(R.id.loadingLL).setVisibility(View.GONE);
            dialog.findViewById(R.id.registerFormLL).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the soft keyboard for the window that holds view; if the input method service is
     * unavailable, nothing happens.
     */
    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager)dialog.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {

            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onAuthResult(Context context, int statusCode, AuthToken authToken) {

        // On success the dialog is dismissed without calling setLoading(false), so the loading
        // view stays visible until it closes.
        if (statusCode == HttpURLConnection.HTTP_OK) {
            // Display confirmation to the user
            String toastContent = "Registration Successful";
            Toast.makeText(context, toastContent, Toast.LENGTH_LONG).show();

            // Dismiss the dialog
            this.dismiss();
        }
        else {
            setLoading(false);

            // Server error text is matched by substring: an error containing "email has already
            // been taken" gets the login-instead message, one containing the six-character phrase
            // gets the password-length message, and any other text gets the generic one.
            if(authToken != null && authToken.error != null) {
                if(authToken.error.contains("email has already been taken")){
                    this.errorText.setVisibility(View.VISIBLE);
                    this.errorText.setText("Registration failed. That email address has already been taken. Please login instead.");
                    return;
                }
                else if(authToken.error.contains("password must be at least 6 characters")){
                    this.errorText.setVisibility(View.VISIBLE);
                    this.errorText.setText("Registration failed. The password must be at least 6 characters.");
                    return;
                }
                else{
                    this.errorText.setVisibility(View.VISIBLE);
                    this.errorText.setText("Registration failed. Unable to create a user account. Please contact us about the problem or try again.");
                    return;
                }
            }

            // This text is a default catch for any case missed by the corresponding if statement
            this.errorText.setVisibility(View.VISIBLE);
            this.errorText.setText("Registration Failed. Unable to create a user account. Please contact us about the problem or try again.");
        }
    }

    @Override
    public void onPasswordResetResult(Context context, int resultCode){

    }

    @Override
    public void onProfileResult(Context context, int resultCode, User user) {
        // Closes the AlertDialog directly for any result code, success or failure; the user
        // parameter is not read.
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
    }

    @Override
    public void onLoginResult(Context context, int resultCode) {
        // Success only clears the error text and leaves the loading view up; -1 reports a
        // connection problem and 401 an authorisation problem, each after restoring the form.
        if(resultCode == HttpURLConnection.HTTP_OK){
            errorText.setVisibility(View.GONE);
            errorText.setText("");
        }
        else if(resultCode == -1){
            setLoading(false);

            this.errorText.setVisibility(View.VISIBLE);
            this.errorText.setText("Register Failed. Please check your internet connection.");
        }
        else if(resultCode == HttpURLConnection.HTTP_UNAUTHORIZED){
            setLoading(false);

            this.errorText.setVisibility(View.VISIBLE);
            this.errorText.setText("Register Failed as unauthorised, if the problem continues please contact us.");
        }
        else{
            setLoading(false);

            this.errorText.setVisibility(View.VISIBLE);
            this.errorText.setText("Register Failed. Please contact us if the problem continues.");
        }
    }

    @Override
    public void onGuestTokenResult(Context context, int statusCode) {

    }
}
