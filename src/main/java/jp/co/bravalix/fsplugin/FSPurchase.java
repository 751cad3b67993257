/*
 * Lets callers without an AppActivity reference start product lookup, purchase, consumption, retry
 * and restore on the one activity stored by setActivity, and none of these methods returns a
 * result.
 */
package jp.co.bravalix.fsplugin;

import com.jaldarix.greekkaigai.AppActivity;

import java.util.ArrayList;

/**
 * Static entry points that only forward to AppActivity's purchase methods.
 */
public class FSPurchase {

    /**
     * Shared by every caller and null until setActivity runs, so any forwarding call made before
     * that throws NullPointerException.
     */
    private static AppActivity _activity = null;

    public static void setActivity(AppActivity activity) {
        // A later call replaces the activity that all five forwarding methods use.
        _activity = activity;
    }

    public static void requestProducts(ArrayList<String> skuList) {
        _activity.requestProducts(skuList);
    }

    public static void requestPurchase(String sku) {
        _activity.requestPurchase(sku);
    }

    public static void consumeProduct(String token) {
        _activity.consumeProduct(token);
    }

    public static void retryTransaction() {
        _activity.retryTransaction();
    }

    public static void restoreTransaction() {
        _activity.restoreTransaction();
    }
}
