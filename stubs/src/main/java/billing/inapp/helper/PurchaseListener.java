/*
 * Stand-in for the in-app billing helper library (package billing.inapp.helper), which no registry
 * serves. Only the callbacks UpgradeActivity implements.
 */
package billing.inapp.helper;

import android.os.Bundle;

public interface PurchaseListener {
    /** The store's price of the subscription, as it is to be shown. */
    void onPriceLoaded(String price);

    /** The store could not give the subscription's details. */
    void onPurchaseInfoError();

    /** A purchase flow ended without a purchase; the bundle holds the store's RESPONSE_CODE. */
    void onReady(Bundle bundle);
}
