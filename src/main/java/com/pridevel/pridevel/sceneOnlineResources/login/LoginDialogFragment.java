/*
 * Offers three sign-in routes (email and password, Facebook and Google), and each route hands its
 * credentials or token to a SocialLoginHelper. The helper reports back through this fragment's own
 * listener methods. Every route first calls setLoading to swap the form for a spinner.
 * onLoginResult restores the form with an error on failure, and onProfileResult dismisses the
 * dialog on HTTP 200. Results from external sign-in activities arrive in onActivityResult, which
 * sends request code 170 to the Google handling and any other code to the Facebook callback
 * manager. The instance is retained, so the view fields built in onCreateDialog outlive activity
 * recreation.
 */
package com.pridevel.pridevel.sceneOnlineResources.login;

import ac.topgrade.android.course.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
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
import com.pridevel.pridevel.user.api.AuthCallback;
import com.pridevel.pridevel.api.request.UserAccountBody;
import com.pridevel.pridevel.data.remote.SocialLoginHelper;
import com.pridevel.pridevel.data.remote.SocialLoginListener;
import com.pridevel.pridevel.model.AuthToken;
import com.pridevel.pridevel.model.User;
import com.pridevel.pridevel.sceneOnlineResources.passwordreset.PasswordResetDialog;

import java.net.HttpURLConnection;
import java.util.Arrays;

public class LoginDialogFragment extends DialogFragment implements SocialLoginListener, AuthCallback {

    /**
     * Set in onCreateDialog. setLoading, hideKeyboardFields and hideSoftKeyboard all dereference
     * it, so they must not run before the dialog is created.
     */
    AlertDialog dialog = null;
    EditText emailField = null;
    EditText passwordField = null;
    TextView problemText = null;
    CallbackManager callbackManager;
    LoginButton facebookLoginButton;
    View emailLoginButton;

    /**
     * Created lazily by whichever login route runs first, then reused by the later ones.
     */
    SocialLoginHelper socialLoginHelper;

    GoogleSignInClient googleSignInClient;

    /**
     * Tags the Google sign-in activity result. Any other request code is treated as a Facebook
     * result.
     */
    int googleSignInRequestCode = 170;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // callbackManager is created in onCreateDialog, so this dispatch depends on the dialog
        // having been built.
        if (requestCode == this.googleSignInRequestCode) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleGoogleSignInResult(task);
        } else {
            // Deal with Facebook app login callbacks etc
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Reads the arguments set by newInstance, so the fragment must be created through
        // newInstance or getArguments will be null here.
        int title = getArguments().getInt("title");
        String defaultUserEmail = getArguments().getString("defaultUserEmail");

        View view = getActivity().getLayoutInflater().inflate(R.layout.login_dialog, null);
        emailField = view.findViewById(R.id.EditText_Email1);
        emailField.setText(defaultUserEmail);

        emailLoginButton = view.findViewById(R.id.emailLoginButton);

        // Keeps this instance and its fields across recreation. It is paired with the
        // dismiss-message handling in onDestroyView.
        setRetainInstance(true);

        /*
            Reset password button listener
         */
        view.findViewById(R.id.resetPasswordButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss this one and show a new reset password dialog
                dismiss();
                PasswordResetDialog.newInstance().show(getFragmentManager(), "dialog");
            }
        });

        passwordField = view.findViewById(R.id.EditText_Pwd2);
        problemText = view.findViewById(R.id.TextView_LoginProblem);
        // Below Lollipop, the spinner is tinted by hand with an SRC_IN colour filter using the
        // green_mid colour.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ProgressBar progressBar = view.findViewById(R.id.progressBar);
            progressBar.getIndeterminateDrawable().setColorFilter(
                    view.getContext().getResources().getColor(R.color.green_mid),
                    PorterDuff.Mode.SRC_IN);
        }

        dialog = new AlertDialog.Builder(getActivity())
                // Use the Builder class for convenient dialog construction
                .setIcon(R.drawable.ic_supervisor_account_24dp)
                .setTitle(title)
                .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Hides the keyboard for both fields before the alert closes itself.
                        hideKeyboardFields();
                    }
                })
                .setView(view)
                .create();

        // Enable the email login button when anything changes on the form
        TextWatcher emailFormWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                emailLoginButton.setEnabled(true);
            }
        };
        emailField.addTextChangedListener(emailFormWatcher);
        passwordField.addTextChangedListener(emailFormWatcher);

        // getWindow can return null, so it is checked first. ADJUST_RESIZE shrinks the dialog to
        // make room for the keyboard instead of leaving the keyboard over it.
        if(dialog.getWindow() != null){
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        /*
            Email Login Button
         */
        emailLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Check username and password entered and log in
                String username = emailField.getText().toString();
                String password = passwordField.getText().toString();

                // The email is checked before the password, and only for emptiness. A value of "
                // " is not empty and goes on to loginWithEmail.
                if (username.isEmpty()) {
                    problemText.setVisibility(View.VISIBLE);
                    problemText.setText(R.string.you_need_to_enter_an_email);
                } else if (password.isEmpty()) {
                    problemText.setVisibility(View.VISIBLE);
                    problemText.setText(R.string.you_need_to_enter_a_password);
                } else {
                    loginWithEmail(view.getContext(), username, password);
                }
            }
        });

        /*
            Facebook Login Button
         */
        view.findViewById(R.id.facebook_login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Start the login process
                setLoading(true);
                facebookLoginButton.performClick();
            }
        });

        /*
            Google Login Button
         */
        GoogleSignInOptions gso = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
                .build();
        googleSignInClient = GoogleSignIn.getClient(view.getContext(), gso);

        view.findViewById(R.id.google_login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disable other form elements,
                // show loading spinner
                setLoading(true);

                startGoogleSignIn();
            }
        });

        /*
            Facebook Login Button
         */
        callbackManager = CallbackManager.Factory.create();
        facebookLoginButton = view.findViewById(R.id.login_button);
        // Asks only for the "email" read permission.
        facebookLoginButton.setReadPermissions(Arrays.asList("email"));
        // If using in a fragment
        facebookLoginButton.setFragment(this);
        // Callback registration
        final LoginDialogFragment loginFragment = this;
        facebookLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Uses the SDK's global current token rather than the one inside loginResult. A
                // null token is treated as a failure.
                AccessToken currentToken = AccessToken.getCurrentAccessToken();
                if (currentToken != null) {
                    // Hand the Facebook token to the social login helper
                    String token = currentToken.getToken();
                    final Activity activity = getActivity();
                    // If the activity is gone or finishing, nothing is called and the loading
                    // state stays as it is.
                    if (activity != null && !activity.isFinishing()) {
                        if (socialLoginHelper == null) {
                            socialLoginHelper = new SocialLoginHelper(activity);
                        }
                        // This fragment is passed as both listeners, so errors arrive in
                        // onLoginResult and the account in onProfileResult.
                        socialLoginHelper.loginWithProvider(activity,"facebook", token, loginFragment, loginFragment);
                    }
                } else {
                    Toast.makeText(view.getContext(), "Login failed. If the problem continues please email us.", Toast.LENGTH_LONG).show();
                    setLoading(false);
                }
            }

            @Override
            public void onCancel() {
                Toast.makeText(view.getContext(), "Facebook login cancelled", Toast.LENGTH_LONG).show();
                setLoading(false);
            }

            @Override
            public void onError(FacebookException exception) {
                Toast.makeText(view.getContext(), "Login failed. If the problem continues please email us.", Toast.LENGTH_LONG).show();
                setLoading(false);
            }
        });

        return dialog;
    }

    @Override
    public void onDestroyView() {
        // For a retained fragment, clearing the dismiss message stops the dialog from being
        // dismissed when its view is torn down during recreation.
        Dialog dialog = getDialog();

        // Retained instance: drop the dismiss message before the view goes
        if ((dialog != null) && getRetainInstance())
            dialog.setDismissMessage(null);

        super.onDestroyView();
    }

    /**
     * Looks the fields up through the dialog by id rather than using the stored EditText fields.
     */
    private void hideKeyboardFields() {
        hideSoftKeyboard(dialog.findViewById(R.id.EditText_Email1));
        hideSoftKeyboard(dialog.findViewById(R.id.EditText_Pwd2));
    }

    /**
     * Create a new instance of LoginDialogFragment, providing "title" and
     * "defaultUserEmail" as arguments.
     */
    public static LoginDialogFragment newInstance(int title, String defaultUserEmail) {
        LoginDialogFragment fragment = new LoginDialogFragment();

        // Supply title and defaultUserEmail as arguments.
        Bundle args = new Bundle();
        args.putInt("title", title);
        args.putString("defaultUserEmail", defaultUserEmail);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Launches the Google account picker from the fragment. The result comes back through
     * onActivityResult under googleSignInRequestCode.
     */
    private void startGoogleSignIn() {
        setLoading(true);
        Intent signInIntent = googleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, googleSignInRequestCode);
    }

    private void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException on failure, which the catch below handles.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            String idToken = account.getIdToken();
            final Activity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                if (socialLoginHelper == null) {
                    socialLoginHelper = new SocialLoginHelper(activity);
                }
                // Passes this fragment as both listeners, the same way the Facebook path does.
                socialLoginHelper.loginWithProvider(activity,"google", idToken, this, this);
            }
        } catch (ApiException e) {
            // The ApiException status code indicates the failure reason.
            final Activity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                // SIGN_IN_FAILED gets a message about device support, and every other status gets
                // a generic message. The form is restored only when the activity is still present.
                if(e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_FAILED) {
                    Toast.makeText(getActivity(), "This device doesn't support Google Social Login. Please email us for more info.", Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(getActivity(), "Social login failed. Please email us if the problem continues.", Toast.LENGTH_LONG).show();
                }
                setLoading(false);
            }
        }
    }

    /**
     * The email is saved as the default before the request is sent, so it is kept whether or not
     * the login succeeds. AccountDialogPresenter reads this same preference key.
     */
    private void loginWithEmail(Context context, String username, String password) {
        setLoading(true);

        SharedPreferences preferences = context.getSharedPreferences("PrideVelPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("defaultUserEmail", username);
        editor.apply();

        // Log them in and if that works then retrieve their details
        UserAccountBody userData = new UserAccountBody("", username, password);
        if (socialLoginHelper == null) {
            socialLoginHelper = new SocialLoginHelper(context);
        }
        socialLoginHelper.loginWithCredentials(context, userData, this, this);
    }

    /**
     * Always clears and hides the problem text, so any caller that shows an error must set it
     * after this call, as onLoginResult does. The Close button is disabled while loading. For
     * example, setLoading(true) hides the keyboard, shows loadingLL and hides loginFormLL.
     */
    private void setLoading(Boolean isLoading) {
        problemText.setText("");
        problemText.setVisibility(View.GONE);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(!isLoading);
        if (isLoading) {
            hideKeyboardFields();
            dialog.findViewById(R.id.loadingLL).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.loginFormLL).setVisibility(View.GONE);
        } else {
            dialog.findViewById(R.id.loadingLL).setVisibility(View.GONE);
            dialog.findViewById(R.id.loginFormLL).setVisibility(View.VISIBLE);
        }
    }

    private void hideSoftKeyboard(View view) {
        // The input method service is taken from the dialog's context and used only if it is
        // non-null.
        InputMethodManager inMethMan = (InputMethodManager) dialog.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inMethMan != null) {
            inMethMan.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onLoginResult(Context context, int statusCode) {
        // On 200 the spinner stays up, because the profile fetch that follows ends in
        // onProfileResult.
        if (statusCode == HttpURLConnection.HTTP_OK) {
            problemText.setVisibility(View.GONE);
            problemText.setText("");
        } else {
            // Status -1 is reported as a connection problem, 401 as wrong credentials, and any
            // other code, such as 500, as a generic failure. Each of these restores the form
            // first.
            if (statusCode == -1) {
                setLoading(false);
                problemText.setVisibility(View.VISIBLE);
                problemText.setText("Login Failed. Please check your internet connection.");
            } else if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                setLoading(false);
                problemText.setVisibility(View.VISIBLE);
                problemText.setText("Login Failed. Please check your username and password.");
            } else {
                setLoading(false);
                problemText.setVisibility(View.VISIBLE);
                problemText.setText("Login Failed. Unable to login. Please contact us about the problem or try again.");
            }
        }
    }

    /**
     * This callback, onGuestTokenResult and onPasswordResetResult are deliberate no-ops here.
     */
    @Override
    public void onAuthResult(Context context, int statusCode, AuthToken authToken) {
        // not used by this activity
        return;
    }

    @Override
    public void onGuestTokenResult(Context context, int statusCode) {
        // not used by this activity
        return;
    }

    @Override
    public void onPasswordResetResult(Context context, int statusCode) {
        // not used by this activity
        return;
    }


    @Override
    public void onProfileResult(Context context, int statusCode, User userAccount) {
        // Only a 200 shows the success toast and dismisses the dialog. Any other code brings back
        // the form with an account-details error.
        if (statusCode == HttpURLConnection.HTTP_OK) {
            problemText.setText("");
            problemText.setVisibility(View.GONE);
            Toast.makeText(context, "Login Successful", Toast.LENGTH_LONG).show();
            dismiss();
        } else {
            setLoading(false);
            problemText.setVisibility(View.VISIBLE);
            problemText.setText("Login Failed. Unable to fetch user account details. Please contact us about the problem or try again.");
        }
    }
}
