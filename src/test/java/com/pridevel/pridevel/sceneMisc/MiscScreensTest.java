/*
 * Robolectric tests that open screens from the course dashboard's drawer by row position and check
 * what each one shows, stores or starts, along with the contact dialog, the upgrade purchase flow
 * and onboarding. fromDrawer builds the dashboard on first use in a test and reuses it for later
 * clicks. It returns the intent the click started, which is null when the row shows a dialog
 * instead. open checks that intent's class, builds the screen and keeps its controller in opened,
 * which the teardown destroys. The backend is started once per class, and the Facebook SDK's
 * provider is set up before each test.
 */
package com.pridevel.pridevel.sceneMisc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ac.topgrade.android.course.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import backend.BackendServer;

import com.facebook.internal.FacebookInitProvider;
import com.pridevel.pridevel.data.Await;
import com.pridevel.pridevel.database.PlayerStore;
import com.pridevel.pridevel.database.QuizEntryStore;
import com.pridevel.pridevel.listeners.ObserverRegistry;
import com.pridevel.pridevel.mainMenu.CourseDashboardActivity;
import com.pridevel.pridevel.model.User;
import com.pridevel.pridevel.onboarding.OnboardingActivity;
import com.pridevel.pridevel.sceneMainMenu.MainMenuActivity;
import com.pridevel.pridevel.sceneMakeQuestion.QuestionInputActivity;
import com.pridevel.pridevel.tts.LanguageDialogFragment;
import com.pridevel.pridevel.utils.DialogHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The screens the drawer of the app's start opens besides the reminders, and the onboarding. */
@RunWith(RobolectricTestRunner.class)
public class MiscScreensTest {

    /**
     * The application, used to read string resources and to pass to the player store.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Null at the start of each test; built by the first fromDrawer call and shared by later calls
     * and by the dialog helper.
     */
    private CourseDashboardActivity dashboard;
    /**
     * Controller of the screen open built last; each open call replaces it.
     */
    private ActivityController<?> opened;

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start();
    }

    @Before
    public void startFacebookSdk() {
        // The app's manifest starts the SDK through this provider; Robolectric starts no provider itself.
        Robolectric.setupContentProvider(FacebookInitProvider.class,
                "ac.topgrade.android.course.FacebookInitProvider");
    }

    @After
    public void tearDown() {
        // Screens listening on the static registries stop listening.
        if (opened != null) {
            opened.pause().stop().destroy();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a row of the dashboard's drawer and returns what it started. */
    private Intent fromDrawer(int position) {
        if (dashboard == null) {
            dashboard = Robolectric.buildActivity(CourseDashboardActivity.class).setup().get();
        }
        ListView navList = dashboard.findViewById(R.id.navList);
        // The click passes no view and uses the position as its id. idle lets the click's posted
        // work run. getNextStartedActivity takes the intent off the queue, so each call sees only
        // what came after the previous one.
        navList.performItemClick(null, position, position);
        idle();
        return shadowOf(dashboard).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(Intent intent, Class<T> type) {
        // Fails as soon as a drawer row starts a screen other than the one expected.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened = controller;
        return controller.get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void faqFeedbackAndCreditsOpenFromTheDrawer() {
        // Drawer rows 6, 8 and 7 lead to the FAQ, credits and feedback screens, as asserted.
        Activity faq = open(fromDrawer(6), FrequentlyAskedQuestionsActivity.class);
        assertEquals(context.getString(R.string.faq_text), text(faq, R.id.pageText));
        Activity credits = open(fromDrawer(8), CreditsActivity.class);
        assertEquals(context.getString(R.string.credits_text), text(credits, R.id.pageText));

        Activity feedback = open(fromDrawer(7), FeedbackActivity.class);
        EditText message = feedback.findViewById(R.id.feedbackEditText);
        // With an empty message, sending starts nothing and shows the hint as the field's error.
        feedback.findViewById(R.id.sendFeedbackButton).performClick();
        assertNull(shadowOf(feedback).getNextStartedActivity());
        assertEquals(context.getString(R.string.feedback_hint), message.getError().toString());

        message.setText("The timer is great");
        feedback.findViewById(R.id.sendFeedbackButton).performClick();
        // The email intent comes wrapped in a chooser as its EXTRA_INTENT.
        Intent chooser = shadowOf(feedback).getNextStartedActivity();
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());
        assertEquals("The timer is great", email.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(feedback.isFinishing());

        // The contact dialog's positive button opens FeedbackActivity from whichever activity
        // hosts the dialog.
        DialogHelper.showContactDialog(dashboard, "Sync failed", "Please contact us");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(FeedbackActivity.class.getName(),
                shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareTheAppSendsTheStoreLink() {
        // Row 3 starts nothing itself; it shows a dialog whose positive button sends the share.
        assertNull(fromDrawer(3));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent share = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The shared text ends with a store link built from the app's package name.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(
                " https://play.google.com/store/apps/details?id=" + context.getPackageName()));
    }

    @Test
    public void eachSettingIsSeenByTheScreenThatReadsIt() {
        // Row 5 is settings; performClick toggles each box, and the question editor later reads
        // both.
        Activity settings = open(fromDrawer(5), SettingsActivity.class);
        ((CheckBox) settings.findViewById(R.id.enableParagraphsCheckBox)).performClick();
        ((CheckBox) settings.findViewById(R.id.languageEditSettingsCheckBox)).performClick();
        EditText time = settings.findViewById(R.id.defaultTimeEditText);
        assertEquals("60", time.getText().toString());
        // Typing goes through append so each edit passes the field's filter: "45" then "000" would
        // make 45000, which is refused, so "45" stays.
        time.getText().clear();
        time.append("45");
        // Out of the question editor's range: refused, the stored time stays.
        time.append("000");
        assertEquals("45", time.getText().toString());

        settings.findViewById(R.id.readAloudLanguageButton).performClick();
        idle();
        // After idle the read-aloud language dialog is found under the tag "dialog".
        assertTrue(settings.getFragmentManager().findFragmentByTag("dialog") instanceof LanguageDialogFragment);

        // A quiz is saved so the editor has one to open into; its _id is read from the first row.
        QuizEntryStore.saveEntry("Capitals", "Geography", true, -2);
        Cursor quizzes = QuizEntryStore.getAllEntries();
        quizzes.moveToFirst();
        Intent edit = new Intent(context, QuestionInputActivity.class)
                .putExtra("questionType", "multipleChoice")
                .putExtra("quizUnderEditingIndex", quizzes.getInt(quizzes.getColumnIndex("_id")));
        Activity editor = Robolectric.buildActivity(QuestionInputActivity.class, edit).setup().get();
        // The editor reads back all three settings: the 45-second time, the visible language row
        // and the multi-line title field.
        assertEquals("45", text(editor, R.id.questionTimeSecondsEditText));
        assertEquals(View.VISIBLE,
                editor.findViewById(R.id.questionLL).findViewById(R.id.langLL).getVisibility());
        EditText question = editor.findViewById(R.id.questionTitleEditText);
        assertTrue((question.getInputType() & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0);
    }

    @Test
    public void upgradeShowsThePriceAndNothingTurnsProOn() {
        User user = new User();
        user.id = "7";
        user.name = "Ann";
        user.email = "ann@example.com";
        // A saved player account, so the purchase goes straight to its confirm dialog.
        PlayerStore.savePlayer(context, user, true);

        UpgradeActivity upgrade = open(fromDrawer(4), UpgradeActivity.class);
        assertTrue(text(upgrade, R.id.textViewPrice).contains("1.99 USD"));
        assertEquals(View.VISIBLE, upgrade.findViewById(R.id.linearLayoutGooglePlayLoaded).getVisibility());

        // The purchase started is answered unpaid: loading ends and nothing is bought.
        upgrade.findViewById(R.id.purchaseButton).performClick();
        // Confirming starts a purchase that is answered unpaid, so the button returns and no pro
        // access is stored.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(View.VISIBLE, upgrade.findViewById(R.id.purchaseButton).getVisibility());
        assertFalse(PlayerStore.hasProfessionalAccess(context));

        // A purchase token that reaches the app is refused by the backend.
        Intent data = new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\""
                + context.getString(R.string.shopSubscriptionID) + "\",\"purchaseToken\":\"token-1\"}");
        // The purchase result is fed in directly, with a product id from resources and a token.
        upgrade.onActivityResult(1001, Activity.RESULT_OK, data);
        String failed = context.getString(R.string.upgrade_failed);
        // Polls until the failure alert shows, because the backend's answer comes back off the
        // main thread.
        Await.until(() -> failed.equals(latestAlertTitle()));
        assertFalse(PlayerStore.hasProfessionalAccess(context));
        assertEquals(View.VISIBLE, upgrade.findViewById(R.id.viewToShowBeforeUpgrade).getVisibility());
    }

    @Test
    public void withoutAnAccountTheAccountDialogComesFirstAndALoginResumesThePurchase() {
        UpgradeActivity upgrade = open(fromDrawer(4), UpgradeActivity.class);
        upgrade.findViewById(R.id.purchaseButton).performClick();
        String confirm = context.getString(R.string.account_upgrade);
        // With no player saved, the purchase tap shows some other dialog, not the upgrade confirm.
        assertFalse(confirm.equals(latestAlertTitle()));

        User user = new User();
        user.id = "8";
        user.name = "Bo";
        user.email = "bo@example.com";
        PlayerStore.savePlayer(context, user, true);
        // Saving a player and notifying the registry lets the upgrade screen, a listener, go on to
        // the confirm dialog after idle.
        ObserverRegistry.notifyListenersAsync(context);
        idle();
        assertEquals(confirm, latestAlertTitle());
    }

    private static String latestAlertTitle() {
        // String.valueOf turns a missing title into "null", so a comparison fails rather than
        // throwing.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void onboardingShowsThreeSlidesThenOpensTheMainMenu() {
        OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        View slides = onboarding.findViewById(com.ramotion.paperonboarding.R.id.onboardingRootView);
        // Before each of the three swipes nothing has been started; the main menu starts only
        // after the third.
        for (int slide = 1; slide <= 3; slide++) {
            assertNull(shadowOf(onboarding).getNextStartedActivity());
            swipeLeft(slides);
        }
        assertEquals(MainMenuActivity.class.getName(),
                shadowOf(onboarding).getNextStartedActivity().getComponent().getClassName());
        assertTrue(onboarding.isFinishing());
    }

    private static void swipeLeft(View view) {
        long start = SystemClock.uptimeMillis();
        // A leftward drag on one row of pixels, y 300: down at x 400, move to 250, up at 50, 350
        // pixels within 20 ms.
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 400, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 10, MotionEvent.ACTION_MOVE, 250, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 20, MotionEvent.ACTION_UP, 50, 300, 0));
        // Advances the main looper two seconds so the slide change and its posted work finish
        // before the next check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
