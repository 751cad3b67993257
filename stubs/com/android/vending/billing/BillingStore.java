// Stand-in for the Google Play store's billing service (not served), which the host binds for AppActivity's
// intent. It sells the products it is given and answers unpaid: nothing is owned but by a caller's own().
// responseCode, when set, is every answer's code.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class BillingStore extends IInAppBillingService.Stub {

    public int responseCode = 0;
    private final Context context;
    private final Map<String, String> prices = new LinkedHashMap<>();
    private final Map<String, String[]> owned = new LinkedHashMap<>();

    public BillingStore(Context context) {
        this.context = context;
    }

    public void sell(String sku, String price) {
        prices.put(sku, price);
    }

    public void own(String sku) {
        // The signature is a hex hash of the purchase data, where Play gives a Base64 RSA
        // signature, so signature checks against Play's public key cannot pass.
        String data = new JSONObject(Map.of("productId", sku, "purchaseToken", UUID.randomUUID().toString())).toString();
        owned.put(sku, new String[] {data, Integer.toHexString(data.hashCode())});
    }

    public boolean owns(String sku) {
        return owned.containsKey(sku);
    }

    /** The purchase screen's answer for onActivityResult: the purchase once owned, else "user cancelled". */
    public Intent purchaseResult(String sku) {
        String[] item = owned.get(sku);
        return item == null ? new Intent().putExtra("RESPONSE_CODE", 1) : new Intent().putExtra("RESPONSE_CODE", responseCode)
                .putExtra("INAPP_PURCHASE_DATA", item[0]).putExtra("INAPP_DATA_SIGNATURE", item[1]);
    }

    private Bundle answer() {
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", responseCode);
        return b;
    }

    private ArrayList<String> owned(int field) {
        ArrayList<String> list = new ArrayList<>();
        for (String[] item : owned.values()) list.add(item[field]);
        return list;
    }

    @Override public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (prices.containsKey(sku)) {
                details.add(new JSONObject(Map.of("productId", sku, "type", type, "price", prices.get(sku))).toString());
            }
        }
        Bundle b = answer();
        b.putStringArrayList("DETAILS_LIST", details);
        return b;
    }

    @Override public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle b = answer();
        // An unknown SKU gets no BUY_INTENT but still gets the set responseCode, 0 by default.
        // Play answers such a request with an error code instead.
        if (prices.containsKey(sku)) {
            Intent screen = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
            b.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
        }
        return b;
    }

    @Override public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle b = answer();
        b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(owned.keySet()));
        b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", owned(0));
        b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", owned(1));
        return b;
    }

    @Override public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        // Returns responseCode whether or not any item matched, where Play reports a token it does
        // not own with an error.
        owned.values().removeIf(item -> item[0].contains("\"" + purchaseToken + "\""));
        return responseCode;
    }
}
