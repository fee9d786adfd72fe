package billing;

import android.app.Activity;

/**
 * Stand-in for the store's billing service (the billing library is not served). It answers
 * unpaid: no plan is ever owned and a purchase that is started never completes.
 */
public interface BillingService {

    /** Whether the plan with this product id is owned: never. */
    default boolean isPurchased(String productId) {
        return false;
    }

    /** Starts buying the plan; the purchase never completes. */
    default void purchase(Activity activity, String productId) {
    }
}
