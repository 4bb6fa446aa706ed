/*
 * Stand-in for the in-app billing helper library (package billing.inapp.helper), which no registry
 * serves; a billing service is not rebuilt. It knows the subscription's price and answers unpaid:
 * every purchase flow ends without a purchase. Only UpgradeActivity's calls are here.
 */
package billing.inapp.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class BillingHelper {
    /** The price the stand-in store gives for the subscription. */
    private static final String PRICE = "1.99 USD";
    /** The store's answer to a purchase flow: 1 is "user canceled", so nothing is bought. */
    static final int RESULT_USER_CANCELED = 1;

    private PurchaseListener listener;
    private String productId;

    public String getPrice() {
        return PRICE;
    }

    /**
     * Connects to the store and reports the product's price, or an error when there is no product.
     */
    public void initialize(Activity activity, PurchaseListener listener, String publicKey,
                           String productId, Context context) {
        this.listener = listener;
        this.productId = productId;
        if (productId == null || productId.isEmpty()) {
            listener.onPurchaseInfoError();
        } else {
            listener.onPriceLoaded(PRICE);
        }
    }

    /** Starts a purchase of the product; the stand-in store answers unpaid. */
    public void launchPurchase(String packageName) {
        if (listener == null) {
            return;
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", RESULT_USER_CANCELED);
        answer.putString("productId", productId);
        listener.onReady(answer);
    }

    public void destroy() {
        listener = null;
    }
}
