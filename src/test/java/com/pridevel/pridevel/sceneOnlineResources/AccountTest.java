/*
 * Drives CourseDashboardActivity under Robolectric against a backend started once for the class,
 * covering email, Google and Facebook login, registration, password reset and logout through the
 * account dialog that the drawer header opens. Each test builds a fresh dashboard in setUp after a
 * guest token has been awaited, and it uses a random email so that its account is new to the
 * backend. The helpers build on one another: accountDialog taps the header and one button,
 * shownDialogFragment finds the dialog fragment tagged "dialog", and loginDialog and logIn use
 * both. Outcomes arrive asynchronously, so tests poll the header's name text with Await.until.
 */
package com.pridevel.pridevel.sceneOnlineResources;

import static com.pridevel.pridevel.sceneOnlineResources.OnlineTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import ac.topgrade.android.course.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.internal.FacebookInitProvider;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.pridevel.pridevel.data.Await;
import com.pridevel.pridevel.database.AuthDao;
import com.pridevel.pridevel.database.PlayerStore;
import com.pridevel.pridevel.mainMenu.CourseDashboardActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashSet;
import java.util.UUID;

import backend.BackendServer;

/** The account jobs, from the drawer header of the app's dashboard. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private ActivityController<CourseDashboardActivity> controller;
    private CourseDashboardActivity dashboard;
    private final String email = UUID.randomUUID().toString().substring(0, 8) + "@example.com";

    @BeforeClass
    public static void startBackend() throws Exception {
        // Started once for the class and before any dashboard is built, because setUp waits for
        // the guest token that the app fetches from this backend.
        BackendServer.start();
    }

    @Before
    public void setUp() {
        // The Facebook SDK initialises from its provider, which the merged manifest declares.
        Robolectric.setupContentProvider(FacebookInitProvider.class, "ac.topgrade.android.course.FacebookInitProvider");
        // The guest token must exist before the dashboard is built, so the activity starts as a
        // known guest; setup() then drives it through create, start and resume.
        waitForGuestToken();
        controller = Robolectric.buildActivity(CourseDashboardActivity.class).setup();
        dashboard = controller.get();
    }

    @After
    public void tearDown() {
        // Runs the rest of the lifecycle so that each test's activity ends before the next setUp
        // builds a new one.
        controller.pause().stop().destroy();
    }

    private String header() {
        // The drawer header's name line; tests compare it with a user's name or with the Guest
        // string to tell who is logged in.
        return ((TextView) dashboard.findViewById(R.id.usernameTV)).getText().toString();
    }

    /** Taps the drawer header and a button of the account dialog it opens. */
    private void accountDialog(int button) {
        // The button is a DialogInterface constant: BUTTON_POSITIVE opens the login form when a
        // guest is shown and logs out when a user is logged in, and BUTTON_NEUTRAL opens
        // registration.
        dashboard.findViewById(R.id.headerContainerLL).performClick();
        // Robolectric records the newest AlertDialog, which here is the account dialog that the
        // header click has just opened.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Lets the work that the click queued run before the caller looks for the dialog it opens.
        idle();
    }

    private DialogFragment shownDialogFragment() {
        // A dialog fragment is added by a transaction that runs later, so the pending transactions
        // are executed first to let findFragmentByTag see it; the result is null if no fragment
        // with that tag is shown.
        dashboard.getFragmentManager().executePendingTransactions();
        idle();
        return (DialogFragment) dashboard.getFragmentManager().findFragmentByTag("dialog");
    }

    private AlertDialog loginDialog() {
        accountDialog(DialogInterface.BUTTON_POSITIVE);
        // The login form is read through its fragment after the account dialog's positive button
        // has opened it.
        return (AlertDialog) shownDialogFragment().getDialog();
    }

    private void logIn(String password) {
        // Fills the login form with this test's email and the given password, then submits; the
        // result comes later, so callers await the header or the error text.
        AlertDialog login = loginDialog();
        ((TextView) login.findViewById(R.id.EditText_Email1)).setText(email);
        ((TextView) login.findViewById(R.id.EditText_Pwd2)).setText(password);
        login.findViewById(R.id.emailLoginButton).performClick();
    }

    /** An account that exists on the stand-in, with no player logged in on the device. */
    private void existingAccount() {
        // register (from OnlineTestSupport) leaves the new account logged in, as logsOutToTheGuest
        // shows, so the player is signed out again to test the login path.
        register("Ada", email, "secret1");
        PlayerStore.signOut(dashboard);
        // The header updates asynchronously after sign-out, so this waits for the Guest string
        // before a test opens the login dialog.
        Await.until(() -> header().equals(dashboard.getString(R.string.Guest)));
    }

    @Test
    public void logsInWithEmailAndPassword() {
        existingAccount();
        logIn("secret1");
        // The header name shows the login; the email line must then carry the registered address.
        Await.until(() -> header().equals("Ada"));
        assertEquals(email, ((TextView) dashboard.findViewById(R.id.emailTV)).getText().toString());
    }

    @Test
    public void aWrongPasswordShowsTheLoginError() {
        existingAccount();
        logIn("wrong-password");
        // The failure is written into the login fragment, which is still open, so its problem text
        // is reached through the same "dialog" tag.
        TextView problem = shownDialogFragment().getDialog().findViewById(R.id.TextView_LoginProblem);
        Await.until(() -> problem.getText().length() > 0);
        assertEquals("Login Failed. Please check your username and password.", problem.getText().toString());
        // The wrong password must leave the device with the guest.
        assertFalse(loggedIn());
    }

    @Test
    public void logsInWithGoogle() throws Exception {
        AlertDialog login = loginDialog();
        login.findViewById(R.id.google_login_button).performClick();
        // The Google button starts an activity for a result and does not finish the sign-in
        // itself; Robolectric records that intent so the test can answer its request code by hand.
        ShadowActivity.IntentForResult signIn = shadowOf(dashboard).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", signIn.intent.getComponent().getClassName());

        // What the sign-in activity answers: the account with its id token.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("1", "gtoken", "g@example.com", "G", null, null, null,
                9999999999L, "g", new HashSet<>());
        // The status and the account go under the extra names the result is read from; with
        // RESULT_OK this reaches the login fragment as a sign-in that carries the token "gtoken".
        Intent result = new Intent().putExtra("googleSignInStatus", Status.RESULT_SUCCESS).putExtra("googleSignInAccount", account);
        shownDialogFragment().onActivityResult(signIn.requestCode, Activity.RESULT_OK, result);
        // The header shows "google user", the name that comes back for this login, and not the
        // account's display name "G".
        Await.until(() -> header().equals("google user"));
    }

    @Test
    public void logsInWithFacebook() throws Exception {
        AlertDialog login = loginDialog();
        login.findViewById(R.id.facebook_login_button).performClick();
        ShadowActivity.IntentForResult started = shadowOf(dashboard).getNextStartedActivityForResult();
        // Facebook login runs through FacebookActivity, and its intent carries the login request
        // that the answer has to match.
        assertEquals("com.facebook.FacebookActivity", started.intent.getComponent().getClassName());

        // What FacebookActivity answers: a token for the request it was given.
        Bundle request = started.intent.getBundleExtra("com.facebook.LoginFragment:Request");
        // The token uses the app's own Facebook app id from resources and is granted only the
        // email permission.
        AccessToken token = new AccessToken("ftoken", dashboard.getString(R.string.facebook_app_id), "42",
                Collections.singleton("email"), null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        // createTokenResult cannot be reached from here, so it is looked up by reflection and
        // opened with setAccessible; it is invoked with a null receiver because it is static.
        Class<?> requestType = Class.forName("com.facebook.login.LoginClient$Request");
        Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", requestType, AccessToken.class);
        tokenResult.setAccessible(true);
        Intent result = new Intent().putExtra("com.facebook.LoginFragment:Result",
                (android.os.Parcelable) tokenResult.invoke(null, request.getParcelable("request"), token));
        // The fragment passes the token on, and the header then shows "facebook user".
        shownDialogFragment().onActivityResult(started.requestCode, Activity.RESULT_OK, result);
        Await.until(() -> header().equals("facebook user"));
    }

    @Test
    public void registersAndIsThenLoggedIn() {
        // The neutral button of the account dialog opens the registration form.
        accountDialog(DialogInterface.BUTTON_NEUTRAL);
        AlertDialog register = (AlertDialog) shownDialogFragment().getDialog();
        ((TextView) register.findViewById(R.id.EditText_Username1)).setText("Bea");
        ((TextView) register.findViewById(R.id.EditText_Email1)).setText(email);
        ((TextView) register.findViewById(R.id.EditText_Pwd1)).setText("secret1");
        ((TextView) register.findViewById(R.id.EditText_Pwd2)).setText("secret1");
        // The registration form uses the emailLoginButton id for its submit button.
        register.findViewById(R.id.emailLoginButton).performClick();
        Await.until(() -> header().equals("Bea"));
        // Registration leaves the new user logged in, which the header shows, and it is announced
        // by a toast with literal text.
        assertEquals("Registration Successful", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resetsAPasswordAndNamesAnUnknownEmail() {
        existingAccount();
        // The reset dialog opens from the login dialog and is then found under the same "dialog"
        // fragment tag.
        loginDialog().findViewById(R.id.resetPasswordButton).performClick();
        AlertDialog reset = (AlertDialog) shownDialogFragment().getDialog();
        TextView error = reset.findViewById(R.id.errorTV);

        ((TextView) reset.findViewById(R.id.emailET)).setText("nobody-" + email);
        // The "nobody-" prefix gives an address that is not registered, so the dialog stays open
        // and shows the no-account error.
        reset.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Await.until(() -> error.getVisibility() == android.view.View.VISIBLE);
        assertEquals(dashboard.getString(R.string.No_account_exists_with_that_email_address), error.getText().toString());

        ((TextView) reset.findViewById(R.id.emailET)).setText(email);
        // The same dialog is used again with the registered address, and that attempt ends in the
        // sent toast.
        reset.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Await.until(() -> dashboard.getString(R.string.Password_Reset_Email_Sent).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void logsOutToTheGuest() {
        register("Cy", email, "secret1");
        Await.until(() -> header().equals("Cy"));
        // Kept so the test can show that logout replaces the token and does not just reset the
        // header.
        String userToken = AuthDao.accessToken;

        // With a user logged in, the account dialog's positive button logs out and does not open
        // the login form.
        accountDialog(DialogInterface.BUTTON_POSITIVE);
        Await.until(() -> header().equals(dashboard.getString(R.string.Guest)));
        assertFalse(loggedIn());
        // A fresh guest token replaces the user's.
        Await.until(() -> AuthDao.accessToken != null && !AuthDao.accessToken.equals(userToken));
    }
}
