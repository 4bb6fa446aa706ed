/*
 * Stand-in for the in-app billing helper library (package billing.inapp.helper), which no registry
 * serves: it makes the stand-in BillingHelper.
 */
package billing.inapp.helper;

public class BillingHelperFactory {
    public static BillingHelper create() {
        return new BillingHelper();
    }
}
