/*
 * Sells a professional account upgrade through an in-app billing helper and shows whether the
 * current player already has it. onCreate builds the views, initializes the helper with this
 * activity as its listener and registers with ObserverRegistry; the helper then calls back
 * onPriceLoaded, onReady or onPurchaseInfoError. The purchase button runs startPurchase, which
 * reads the current player into playerCursor, asks for confirmation and launches the purchase.
 * onActivityResult parses the returned purchase JSON and passes the token to verifyPurchase, which
 * checks it with the server on a worker thread and updates the screen on the UI thread.
 * verifyPurchase reads playerCursor, so it depends on startPurchase having run first.
 */
package com.pridevel.pridevel.sceneMisc;

import ac.topgrade.android.course.R;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import billing.inapp.helper.BillingHelper;
import billing.inapp.helper.BillingHelperFactory;
import billing.inapp.helper.PurchaseListener;

import com.pridevel.pridevel.database.PlayerStore;
import com.pridevel.pridevel.listeners.DataObserver;
import com.pridevel.pridevel.listeners.ObserverRegistry;
import com.pridevel.pridevel.application.AppState;
import com.pridevel.pridevel.application.BaseActivity;
import com.pridevel.pridevel.user.api.UserRepository;
import com.pridevel.pridevel.sceneOnlineResources.login.AccountDialogPresenter;

import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeActivity extends BaseActivity implements PurchaseListener,DataObserver {
    CardView afterUpgradeView;
    UserRepository billingClient;
    /**
     * Created when the field is initialized, set up in onCreate through initialize and released in
     * onDestroy.
     */
    BillingHelper inAppBilling = BillingHelperFactory.create();

    /**
     * Positioned on its first row by startPurchase; verifyPurchase reads the player from that row,
     * and onDestroy closes it.
     */
    Cursor playerCursor;

    /**
     * Product id read from resources in onCreate; onActivityResult verifies only purchases whose
     * productId equals it.
     */
    String subscriptionId;

    LinearLayout beforeUpgradeLayout;

    /**
     * Fallback when there is no current player, so the user can create or sign in to an account
     * before buying.
     */
    private void showAccountSetup(){
        AccountDialogPresenter accountDialog = new AccountDialogPresenter(getFragmentManager(),getBaseContext());
        accountDialog.showAccountDialog(this);
    }

    /**
     * Each call asks PlayerStore for a fresh cursor and replaces playerCursor without closing the
     * earlier one.
     */
    private void startPurchase() {

        playerCursor = PlayerStore.getCurrentPlayerCursor();

        // A null cursor and a cursor with no rows both lead to the account dialog instead of the
        // purchase confirmation.
        if (playerCursor!=null) {
            if (playerCursor.moveToFirst()) {
                final String playerName = playerCursor.getString(playerCursor.getColumnIndex("player_name"));
                final String playerEmail = playerCursor.getString(playerCursor.getColumnIndex("player_email"));
                AlertDialog.Builder alert2 = new AlertDialog.Builder(this);
                alert2.setTitle(R.string.account_upgrade);
                // The upgrade text is appended straight after the closing parenthesis, giving
                // "name (email)" followed by the resource string.
                alert2.setMessage(playerName + " (" + playerEmail + ")" + getString(R.string.will_be_upgraded_to_a_professional_account));
                alert2.setPositiveButton(getString(R.string.upgrade_no_space), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Hides the button and shows the spinner before the purchase starts, so it
                        // cannot be tapped twice. A cancel result, the end of verifyPurchase,
                        // onPurchaseInfoError or onReady shows the button again.
                        setLoading(true);
                        inAppBilling.launchPurchase(getPackageName());
                    }
                });
                alert2.setNegativeButton(getString(R.string.cancel), null);
                alert2.show();
            } else {
                showAccountSetup();
            }
        } else {
            showAccountSetup();
        }

    }

    @Override
    public void onPriceLoaded(String price) {
        findViewById(R.id.loadingLayout).setVisibility(View.GONE);
        findViewById(R.id.linearLayoutGooglePlayLoaded).setVisibility(View.VISIBLE);
        TextView purchaseInformationTextview = (TextView) findViewById(R.id.textViewPrice);
        // The literal token "[price]" in the resource text is replaced by the price string exactly
        // as the helper gives it.
        purchaseInformationTextview.setText(getString(R.string.unlock_all_the_benefits_of_a_professional_account_for_the_price_of_a_coffee_only_price_month).replace("[price]",price));
        // The button's click handler is attached only here, so it does nothing until a price has
        // arrived.
        findViewById(R.id.purchaseButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPurchase();
            }
        });
    }

    /**
     * Runs the server check on a new thread because billingClient.verifyPurchase is a blocking
     * call made off the UI thread. The local flag and dialogs follow its answer.
     */
    public void verifyPurchase(final String purchaseToken){

        final UpgradeActivity activity = this;

        final Thread thread = new Thread() {
            @Override
            public void run() {

                // Reads the row that startPurchase left the cursor on, so this needs a purchase
                // started from this activity.
                final String playerRemoteId = playerCursor.getString(playerCursor.getColumnIndex("player_remote_id"));

                final String playerId = playerCursor.getString(playerCursor.getColumnIndex("_id"));
                final String playerName = playerCursor.getString(playerCursor.getColumnIndex("player_name"));
                final String playerEmail = playerCursor.getString(playerCursor.getColumnIndex("player_email"));

                final Boolean upgraded = billingClient.verifyPurchase(playerRemoteId,purchaseToken);

                // The local flag is set once the server has confirmed the purchase
                if (Boolean.TRUE.equals(upgraded)) {
                    // Only a TRUE answer stores the professional flag locally, so a failed check
                    // leaves the player unchanged.
                    PlayerStore.setProfessionalAccount(activity,playerId,true);
                }

                // Dialogs and view changes must happen on the UI thread, so the result is posted
                // back from the worker thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        setLoading(false);

                            // On success the before and after layouts are swapped, the same way
                            // onCreate does for a player who already has access.
                            if (upgraded){

                                AlertDialog.Builder alert3 = new AlertDialog.Builder(UpgradeActivity.this);
                                alert3.setTitle(getString(R.string.account_upgrade));
                                String successText = getString(R.string.has_been_successfully_upgraded);
                                alert3.setMessage(playerName+"("+playerEmail+")"+successText);
                                alert3.setNegativeButton(R.string.close,null);
                                alert3.show();

                                LinearLayout viewToShowBeforeUpgrade = (LinearLayout) findViewById(R.id.viewToShowBeforeUpgrade);
                                CardView viewToShowAfterUpgrade = (CardView) findViewById(R.id.viewToShowAfterUpgrade);

                                viewToShowBeforeUpgrade.setVisibility(View.GONE);
                                viewToShowAfterUpgrade.setVisibility(View.VISIBLE);
                            } else {

                                AlertDialog.Builder alert3 = new AlertDialog.Builder(UpgradeActivity.this);
                                alert3.setTitle(getString(R.string.upgrade_failed));
                                String failText = getString(R.string.could_not_be_upgraded_on_our_servers);
                                alert3.setMessage(playerName+"("+playerEmail+")"+failText);
                                alert3.setNegativeButton(R.string.close,null);
                                alert3.show();

                            }



                    }
                });

            }
        };

        thread.start();

    }

    @Override
    public void onPurchaseInfoError() {
        setLoading(false);
        AlertDialog.Builder alert = new AlertDialog.Builder(UpgradeActivity.this);
        alert.setTitle(R.string.Error);
        alert.setMessage(R.string.there_was_a_problem_getting_the_in_app_purchase_info);
        alert.setNegativeButton(R.string.close, null);
        alert.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with this request code are handled; any other code is left to the base
        // class.
        if (requestCode == 1001) {

            // The purchase data is read before resultCode is checked, so every result with this
            // request code reads the extras.
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");

            if (resultCode == RESULT_OK) {
                try {

                    // The purchase data is parsed as JSON; a missing productId or purchaseToken
                    // throws JSONException and leads to the failure dialog below.
                    JSONObject jo = new JSONObject(purchaseData);
                    String sku = jo.getString("productId");
                    String purchaseToken = jo.getString("purchaseToken");

                    if (sku.equals(subscriptionId)) {
                        verifyPurchase(purchaseToken);
                    }

                } catch (JSONException e) {

                    AlertDialog.Builder alert3 = new AlertDialog.Builder(this);
                    alert3.setTitle(R.string.upgrade_failed);
                    alert3.setMessage(R.string.upgrade_failed_please_contact_us_for_further_assistance);
                    alert3.setNegativeButton(R.string.close,null);
                    alert3.show();

                }
            }
            else if (resultCode == RESULT_CANCELED){

                AlertDialog.Builder alert3 = new AlertDialog.Builder(this);
                alert3.setTitle(R.string.upgrade_canceled);
                alert3.setMessage(R.string.the_upgrade_has_been_canceled);
                alert3.setNegativeButton(R.string.close, null);
                alert3.show();

                // Brings the purchase button back because the user stopped at the billing screen.
                setLoading(false);

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        billingClient = new UserRepository(getApplicationContext());
        subscriptionId = getResources().getString(R.string.shopSubscriptionID);

        setContentView(R.layout.activity_shop);

        View languageLearningBrief = findViewById(R.id.languageLearningBrief);
        View standardBrief = findViewById(R.id.standardBrief);

        // The feature flag picks which of the two brief views is shown; the other is hidden.
        if (AppState.isFeatureFour()){
            languageLearningBrief.setVisibility(View.VISIBLE);
            standardBrief.setVisibility(View.GONE);
        } else {
            languageLearningBrief.setVisibility(View.GONE);
            standardBrief.setVisibility(View.VISIBLE);
        }

        // Below API 21 the spinner's indeterminate drawable is tinted green with a colour filter.
        if (Build.VERSION.SDK_INT < 21) {
            ProgressBar bar = (ProgressBar)findViewById(R.id.progressBar);
            Context context = bar.getContext();
            int color = context.getResources().getColor(R.color.green_mid);
            bar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }

        TextView priceTextView = (TextView) findViewById(R.id.textView5);
        // Fills the price label from the helper before initialize is called.
        priceTextView.setText(inAppBilling.getPrice());

        beforeUpgradeLayout = (LinearLayout) findViewById(R.id.viewToShowBeforeUpgrade);
        afterUpgradeView = (CardView) findViewById(R.id.viewToShowAfterUpgrade);

        String base64EncodedPublicKey = getResources().getString(R.string.base64);

        // This activity is passed as the context and as the purchase listener, which routes the
        // billing callbacks to the methods above.
        inAppBilling.initialize(this,this,base64EncodedPublicKey,subscriptionId,getApplicationContext());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        // The starting layout depends on the locally stored professional flag. verifyPurchase sets
        // that flag and swaps the same two views.
        if (PlayerStore.hasProfessionalAccess(getApplicationContext())) {

            beforeUpgradeLayout.setVisibility(View.GONE);
            afterUpgradeView.setVisibility(View.VISIBLE);

        } else {

            beforeUpgradeLayout.setVisibility(View.VISIBLE);
            afterUpgradeView.setVisibility(View.GONE);

        }

        // Registered so onDataChanged is called; onDestroy removes it again.
        ObserverRegistry.addListener(this);

    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        ObserverRegistry.removeListener(this);
        inAppBilling.destroy();
        if (playerCursor!=null) playerCursor.close();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar home button works the same as the back button.
        if (item.getItemId() == android.R.id.home){
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Switches between showing the purchase button and showing the progress spinner; only one of
     * the two is visible at a time.
     */
    private void setLoading(Boolean loading){

        if (loading){
            findViewById(R.id.purchaseButton).setVisibility(View.GONE);
            findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.purchaseButton).setVisibility(View.VISIBLE);
            findViewById(R.id.progressBar).setVisibility(View.GONE);
        }

    }

    @Override
    public void onDataChanged() {
        startPurchase();
    }

    @Override
    public void onReady(Bundle bundle) {
        setLoading(false);
    }
}
