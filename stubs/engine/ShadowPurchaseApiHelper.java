/* Engine stand-in: records the calls that reach the native methods of com.norroren.PurchaseApi.PurchaseApiHelper. */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each method logs its arguments to EngineLog instead of running native code.
 */
@Implements(className = "com.norroren.PurchaseApi.PurchaseApiHelper", isInAndroidSdk = false)
public class ShadowPurchaseApiHelper {
    @Implementation
    protected static void nativeOnProductPurchased(String sku, int purchaseType, String orderId, String json, String signature, String price) {
        EngineLog.record("nativeOnProductPurchased", sku, purchaseType, orderId, json, signature, price);
    }

    @Implementation
    protected static void nativeOnProductError(String sku, boolean restore) {
        EngineLog.record("nativeOnProductError", sku, restore);
    }

    @Implementation
    protected static void nativeOnProductRestored(String sku, int purchaseType) {
        EngineLog.record("nativeOnProductRestored", sku, purchaseType);
    }
}
