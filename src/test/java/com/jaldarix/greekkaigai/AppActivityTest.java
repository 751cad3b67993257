/*
 * Robolectric tests drive AppActivity through the FSPurchase and FSAdManager static entry points,
 * then check the ordered native calls recorded by ShadowAppActivity, the intents the activity
 * started, and BillingStore's owned items. Each test stocks the store field (gem10 at $0.99 and
 * gem50 at $3.99), may mark some items owned, and then launches through Launch.start, which binds
 * that store as the billing service. The list a launch returns is live, so calls made later are
 * appended to it. When a purchase opens the store's screen, answer() has to deliver the screen's
 * result before the outcome is recorded.
 */
package com.jaldarix.greekkaigai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.BillingStore;
import com.facebook.FacebookSdk;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.bravalix.fsplugin.FSAdManager;
import jp.co.bravalix.fsplugin.FSPurchase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    /**
     * JUnit builds a new instance for each test, so stocked and owned items do not carry over to
     * the next test.
     */
    final BillingStore store = new BillingStore(RuntimeEnvironment.getApplication());
    ActivityController<AppActivity> controller;

    /**
     * Returns the shadow's own list rather than a copy, so a test can act first and read the
     * appended calls afterwards.
     */
    List<String> launch(Intent intent) {
        controller = Launch.start(store, intent);
        return Launch.game(controller.get()).calls;
    }

    /**
     * Items are marked owned before launch, so the activity sees them from its first billing
     * query.
     */
    List<String> launch(String... owned) {
        store.sell("gem10", "$0.99");
        store.sell("gem50", "$3.99");
        for (String sku : owned) store.own(sku);
        return launch(Launch.launcher());
    }

    /**
     * Reuses the request code of the latest startIntentSenderForResult call so onActivityResult
     * matches it. The result carries the store's responseCode and purchase data for an owned SKU,
     * or RESPONSE_CODE 1 (user cancelled) otherwise.
     */
    void answer(String sku) {
        int requestCode = shadowOf(controller.get()).getLastIntentSenderRequest().requestCode;
        shadowOf(controller.get()).callOnActivityResult(requestCode, Activity.RESULT_OK, store.purchaseResult(sku));
    }

    String extra(String sku, String name) {
        return store.purchaseResult(sku).getStringExtra(name);
    }

    /**
     * Requires the SKU to be owned; otherwise the purchase-data extra is null and building the
     * JSONObject throws.
     */
    String token(String sku) throws Exception {
        return new JSONObject(extra(sku, "INAPP_PURCHASE_DATA")).getString("purchaseToken");
    }

    /**
     * Builds the success string exactly as ShadowAppActivity keeps it, with type 1, then the
     * signature, then the data, for example "requestPurchaseSuccess[1, 3f2a…, {…}]".
     */
    String reported(String call, String sku) {
        return call + "[1, " + extra(sku, "INAPP_DATA_SIGNATURE") + ", " + extra(sku, "INAPP_PURCHASE_DATA") + "]";
    }

    @Test
    public void launchWiresTheGameBillingAndFacebook() {
        assertEquals("[setActivity[]]", launch().toString());
        assertTrue(FacebookSdk.isInitialized());
        assertTrue(controller.get().mService != null);
        // Runs the whole lifecycle down to destroy, after which the billing connection must appear
        // among the unbound connections.
        controller.pause().resume().pause().stop().destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().contains(controller.get().mServiceConn));
    }

    @Test
    public void opensTheLaunchUrlAndAPushPayload() {
        launch(Launch.launcher().putExtra("url", "https://example.com/a"));
        Intent view = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://example.com/a", view.getAction() + " " + view.getDataString());
        // The push payload arrives through onNewIntent on the running activity, not through a new
        // launch.
        controller.newIntent(new Intent().putExtra("com.tapjoy.PUSH_PAYLOAD", "https://example.com/b"));
        assertEquals("https://example.com/b", shadowOf(controller.get()).getNextStartedActivity().getDataString());
    }

    @Test
    public void remoteConfigGivesTheFetchedValueElseZero() {
        // The value is put before launch() so that the fetch made while the activity starts picks
        // it up. "unknown" has neither a fetched value nor a default, so it reads as 0.
        FirebaseRemoteConfig.server.put("ratio", "0.25");
        launch();
        assertEquals(0.25, FSAdManager.getRemoteConfig("ratio"), 0);
        assertEquals(0, FSAdManager.getRemoteConfig("unknown"), 0);
    }

    @Test
    public void interstitialIsShownWhenLoadedAndTheNextOneLoads() {
        List<String> calls = launch();
        FSAdManager.loadInterstitialAd();
        FSAdManager.loadInterstitialAd();
        String shown = ", willBeginAdViewActionNotification[], didFinishAdViewActionNotification[]";
        assertEquals("[setActivity[]" + shown + shown + "]", calls.toString());
        // noFill is static and is reset right after the launch, so only the load made during
        // launch fails and later tests get ads again. The assertion then shows that
        // loadInterstitialAd produces no ad notifications in that state.
        InterstitialAd.noFill = true;
        calls = launch();
        InterstitialAd.noFill = false;
        FSAdManager.loadInterstitialAd();
        assertEquals("[setActivity[]]", calls.toString());
    }

    @Test
    public void appInfoIsTheManifests() {
        launch();
        assertEquals("1.0.3 com.jaldarix.scichickspain", AppActivity.getVersionName() + " " + AppActivity.getAppPackageName());
    }

    @Test
    public void productsAreTheStoresDetails() throws Exception {
        List<String> calls = launch();
        FSPurchase.requestProducts(new ArrayList<>(Arrays.asList("gem10", "gem50", "gem99")));
        assertTrue(calls.get(1).startsWith("requestProductsSuccess[1, "));
        // 26 is the length of "requestProductsSuccess[1, " (22 + 4). Cutting that prefix and the
        // closing "]" leaves the JSON array of details.
        JSONArray details = new JSONArray(calls.get(1).substring(26, calls.get(1).length() - 1));
        JSONObject gem50 = new JSONObject(details.getString(1));
        // gem99 is not sold, so the store leaves it out and 2 entries remain. They follow the
        // requested order, which puts gem50 at index 1.
        assertEquals("2 gem50 $3.99", details.length() + " " + gem50.get("productId") + " " + gem50.get("price"));
    }

    @Test
    public void purchaseSucceedsWhenOwnedBoughtOrAlreadyOwned() {
        List<String> calls = launch("gem10");
        FSPurchase.requestPurchase("gem10");
        FSPurchase.requestPurchase("gem50");
        store.own("gem50");
        answer("gem50");
        // Code 7 is Play's item-already-owned response, and the store now answers every request
        // with it, including the result of the final screen. The list expects three successes:
        // gem10 owned at launch, gem50 after its screen answers, and gem10 again.
        store.responseCode = 7;
        FSPurchase.requestPurchase("gem10");
        answer("gem10");
        String success = "requestPurchaseSuccess";
        assertEquals(Arrays.asList("setActivity[]", reported(success, "gem10"), reported(success, "gem50"), reported(success, "gem10")), calls);
    }

    @Test
    public void purchaseFailsWhenCancelledOrUnknown() {
        List<String> calls = launch();
        FSPurchase.requestPurchase("gem10");
        // gem10 is not owned, so the screen answers "user cancelled". gem99 is not sold, so the
        // store gives no buy intent. Both purchases fail with "[]".
        answer("gem10");
        FSPurchase.requestPurchase("gem99");
        assertEquals("[setActivity[], requestPurchaseFailed[1, []], requestPurchaseFailed[1, []]]", calls.toString());
    }

    @Test
    public void retryListsEachOwnedItem() throws Exception {
        List<String> calls = launch("gem10", "gem50");
        FSPurchase.retryTransaction();
        assertTrue(calls.get(1).startsWith("requestRetryTransactionWithLaunchSuccess[1, [{\"sku\":\"gem10\""));
        // The retry report holds one JSON object per owned item, in the store's order, with its
        // sku, token and signature. Its third argument is empty, hence the trailing ", ]".
        assertTrue(calls.get(1).endsWith("{\"sku\":\"gem50\",\"purchaseToken\":\"" + token("gem50") + "\",\"signature\":\"" + extra("gem50", "INAPP_DATA_SIGNATURE") + "\"}], ]"));
    }

    @Test
    public void consumedItemIsNoLongerOwned() throws Exception {
        launch("gem10", "gem50");
        // The store removes only the item whose purchase data contains this token, so gem50 stays
        // owned.
        FSPurchase.consumeProduct(token("gem10"));
        assertFalse(store.owns("gem10"));
        assertTrue(store.owns("gem50"));
    }

    @Test
    public void restoreReportsEachOwnedItem() {
        List<String> calls = launch("gem10", "gem50");
        FSPurchase.restoreTransaction();
        String restored = "requestRestoreTransactionSuccess";
        assertEquals(Arrays.asList("setActivity[]", reported(restored, "gem10"), reported(restored, "gem50")), calls);
    }

    @Test
    public void withoutBillingProductsAndPurchaseFail() {
        // A null binder is registered for the billing bind, so the activity starts without a
        // usable billing service and both requests fail at once.
        List<String> calls = Launch.game(Launch.start(null, Launch.launcher()).get()).calls;
        FSPurchase.requestProducts(new ArrayList<>(Arrays.asList("gem10")));
        FSPurchase.requestPurchase("gem10");
        assertEquals("[setActivity[], requestProductsFailed[1, []], requestPurchaseFailed[1, []]]", calls.toString());
    }

    @Test
    public void storeErrorFailsRetryAndRestore() {
        // Set before launch, so every store answer carries code 6, Play's generic error. The owned
        // gem10 is therefore never reported, and retry and restore both fail.
        store.responseCode = 6;
        List<String> calls = launch("gem10");
        FSPurchase.retryTransaction();
        FSPurchase.restoreTransaction();
        assertEquals("[setActivity[], requestRetryTransactionWithLaunchFailed[1, []], requestRestoreTransactionFailed[1, []]]", calls.toString());
    }
}
