// Stand-in for the Huawei IAP IapClient. The environment is ready; each requested product id is
// found; a purchase intent's resolution carries the cashier outcome as extras (PurchaseResultInfo
// keys): user cancelled (60000) unless Iap.setNextPurchasePaid(true) was called, then paid (0) with
// purchase data and its signature (hex SHA-256 of the data). Paid purchases stay owned until
// consumed by token.
package com.huawei.hms.iap;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * Imitates the IAP client in memory: every call completes at once, isEnvReady never fails, and
 * each requested product id comes back as found, with no price or name.
 */
public class IapClient {
    /** Action of the cashier-page intent (the resolution of a purchase intent's status). */
    public static final String ACTION_PURCHASE = "com.huawei.hms.iap.action.PURCHASE";

    private static final class Owned {
        final int priceType;
        final String token;
        final String data;
        final String signature;

        Owned(int priceType, String token, String data, String signature) {
            this.priceType = priceType;
            this.token = token;
            this.data = data;
            this.signature = signature;
        }
    }

    private static final List<Owned> OWNED = new ArrayList<>();

    private final Activity activity;

    IapClient(Activity activity) {
        this.activity = activity;
    }

    public Task<IsEnvReadyResult> isEnvReady() {
        return TaskCompletionSource.forResult(new IsEnvReadyResult());
    }

    public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req) {
        List<ProductInfo> products = new ArrayList<>();
        if (req.getProductIds() != null) {
            for (String productId : req.getProductIds()) {
                products.add(new ProductInfo(productId, req.getPriceType()));
            }
        }
        return TaskCompletionSource.forResult(new ProductInfoResult(products));
    }

    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        Intent intent = new Intent(ACTION_PURCHASE);
        if (Iap.takeNextPurchasePaid()) {
            String token = UUID.randomUUID().toString();
            String data;
            try {
                JSONObject json = new JSONObject();
                json.put("productId", req.getProductId());
                json.put("purchaseToken", token);
                json.put("developerPayload", req.getDeveloperPayload());
                json.put("purchaseState", 0);
                json.put("subIsvalid", req.getPriceType() == 2);
                data = json.toString();
            } catch (JSONException e) {
                return TaskCompletionSource.forException(e);
            }
            // Unlike real IAP, which signs purchase data with an RSA key, this signature is a hex
            // SHA-256 digest, so checking it with the app's public key fails.
            String signature = sign(data);
            // The purchase is recorded as owned when the intent is created, before any cashier
            // page is shown, rather than after the user pays.
            synchronized (OWNED) {
                OWNED.add(new Owned(req.getPriceType(), token, data, signature));
            }
            intent.putExtra(PurchaseResultInfo.EXTRA_RETURN_CODE, 0);
            intent.putExtra(PurchaseResultInfo.EXTRA_ERR_MSG, "success");
            intent.putExtra(PurchaseResultInfo.EXTRA_IN_APP_PURCHASE_DATA, data);
            intent.putExtra(PurchaseResultInfo.EXTRA_IN_APP_DATA_SIGNATURE, signature);
        } else {
            intent.putExtra(PurchaseResultInfo.EXTRA_RETURN_CODE, 60000);
            intent.putExtra(PurchaseResultInfo.EXTRA_ERR_MSG, "user cancelled");
        }
        return TaskCompletionSource.forResult(new PurchaseIntentResult(new Status(0, "success", intent)));
    }

    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        if (data == null) {
            return new PurchaseResultInfo(-1, "no result intent", null, null);
        }
        return new PurchaseResultInfo(
                data.getIntExtra(PurchaseResultInfo.EXTRA_RETURN_CODE, -1),
                data.getStringExtra(PurchaseResultInfo.EXTRA_ERR_MSG),
                data.getStringExtra(PurchaseResultInfo.EXTRA_IN_APP_PURCHASE_DATA),
                data.getStringExtra(PurchaseResultInfo.EXTRA_IN_APP_DATA_SIGNATURE));
    }

    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        List<String> dataList = new ArrayList<>();
        List<String> signatures = new ArrayList<>();
        synchronized (OWNED) {
            for (Owned owned : OWNED) {
                if (owned.priceType == req.getPriceType()) {
                    dataList.add(owned.data);
                    signatures.add(owned.signature);
                }
            }
        }
        return TaskCompletionSource.forResult(new OwnedPurchasesResult(dataList, signatures));
    }

    public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
        synchronized (OWNED) {
            for (Iterator<Owned> it = OWNED.iterator(); it.hasNext(); ) {
                Owned owned = it.next();
                if (owned.priceType != 2 && owned.token.equals(req.getPurchaseToken())) {
                    it.remove();
                    return TaskCompletionSource.forResult(new ConsumeOwnedPurchaseResult());
                }
            }
        }
        return TaskCompletionSource.forException(
                new IapApiException(new Status(-1, "no owned consumable with this purchase token", null)));
    }

    static void clearOwned() {
        synchronized (OWNED) {
            OWNED.clear();
        }
    }

    private static String sign(String data) {
        try {
            byte[] bytes = MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
