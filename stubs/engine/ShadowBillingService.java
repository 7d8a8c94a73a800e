/* Engine stand-in: records the calls that reach the native methods of com.norroren.Billing.BillingService. */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each method logs its name and arguments to EngineLog instead of running native code.
 */
@Implements(className = "com.norroren.Billing.BillingService", isInAndroidSdk = false)
public class ShadowBillingService {
    @Implementation
    protected static void nativeOnProductPurchased(String productId, int state, String orderId, String receiptBase64Value, String signature) {
        EngineLog.record("nativeOnProductPurchased", productId, state, orderId, receiptBase64Value, signature);
    }

    @Implementation
    protected static void nativeOnProductError(String error, boolean cancelled) {
        EngineLog.record("nativeOnProductError", error, cancelled);
    }

    @Implementation
    protected static void nativeOnProductRestored(String productId, int state) {
        EngineLog.record("nativeOnProductRestored", productId, state);
    }
}
