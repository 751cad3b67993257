/*
 * Connects a Cocos2d-x game's native layer to Android services: Play in-app billing through a
 * bound AIDL service, interstitial ads, Firebase Remote Config and Analytics, Facebook app events,
 * and opening URLs. onCreate stores the instance in a static field, so the static entry points and
 * the native callbacks reach this activity. Billing calls go through mService, which is set only
 * while the service connection is up, and every outcome is reported back through the native
 * request* methods. A purchase either completes at once, when the SKU is already owned, or
 * launches the Play buy flow, whose result arrives in onActivityResult under request code 1001.
 */
package com.jaldarix.greekkaigai;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.ads.mediation.facebook.FacebookAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;

import jp.co.bravalix.fsplugin.FSPurchase;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.plugin.util.IabHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class AppActivity extends Cocos2dxActivity {

    /**
     * Set in onCreate; the static helpers dereference it, so they may be called only after
     * onCreate has run.
     */
    private static AppActivity _activity = null;

    /**
     * Null until onServiceConnected fires and again after a disconnect; every billing method calls
     * it directly.
     */
    IInAppBillingService mService;
    IabHelper mHelper;
    static final String TAG = "COCOS2dX_ACTIVITY";
    private FirebaseAnalytics mAnalytics;
    FirebaseRemoteConfig mFirebaseRemoteConfig;

    /**
     * Compile-time switch for interstitials: when false, mInterstitialAd is never created and
     * loadAd shows nothing.
     */
    static final boolean isFBAvailable = true;

    /**
     * Swaps mService in and out as the Play billing service binds and unbinds; binding is
     * asynchronous, so mService is still null right after bindService returns.
     */
    ServiceConnection mServiceConn = new ServiceConnection(){
        @Override public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
        }
    };

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // The native setActivity runs before anything else so the native side holds this activity
        // before any callback can reach it.
        setActivity();
        requestAdId();
        FSPurchase.setActivity(this);
        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Binding to a service needs an explicit package on Android 5.0 and later, so the intent
        // is pinned to the Play Store package.
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        FacebookSdk.sdkInitialize(this.getApplicationContext());

        AppEventsLogger.activateApp(getApplicationContext(), BuildConfig.FACEBOOK_ID);

        _activity = this;

        // A launch intent carrying the push payload extra is opened as a URL right away.
        String payload = getIntent().getStringExtra("com.tapjoy.PUSH_PAYLOAD");
        if (payload != null) {
            AppActivity.openURL(payload);
        }

        mAnalytics = FirebaseAnalytics.getInstance(this);

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Defaults from XML make getDouble return sensible values before the first fetch has been
        // activated.
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);

        // fetch must follow setDefaults so a failed or slow fetch still leaves the XML defaults in
        // place.
        this.fetch();

        if ( isFBAvailable ) {
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getString(R.string.ad_unit_id));
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    didFinishAdViewActionNotification();
                    Bundle extras = new FacebookAdapter.FacebookExtrasBundleBuilder()
                            .setNativeAdChoicesIconExpandable(false)
                            .build();
                    AdRequest adRequest = new AdRequest.Builder()
                            .addNetworkExtrasBundle(FacebookAdapter.class, extras)
                            .build();
                    mInterstitialAd.loadAd(adRequest);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {

                }

                @Override
                public void onAdLeftApplication() {

                }

                @Override
                public void onAdOpened() {
                    // Tells the native layer an ad is now covering the game, paired with
                    // didFinishAdViewActionNotification on close.
                    willBeginAdViewActionNotification();
                }

                @Override
                public void onAdLoaded() {

                }

            });
            Bundle extras = new FacebookAdapter.FacebookExtrasBundleBuilder()
                    .setNativeAdChoicesIconExpandable(false)
                    .build();
            AdRequest adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(FacebookAdapter.class, extras)
                    .build();
            // The first ad load; later loads happen only in onAdClosed, so a failed first load
            // leaves no ad until one is shown and closed.
            mInterstitialAd.loadAd(adRequest);
        }

        // Every extra is scanned, but only the one under the key "url" acts, and its value is
        // opened as a link.
        if (getIntent().getExtras() != null) {
            for (String key : getIntent().getExtras().keySet()) {
                Object value = getIntent().getExtras().get(key);
                if ( key.equals("url") ) {
                    openURL( (String)value );
                }
            }
        }
    }

    private void fetch() {
        // A cache expiration of 10 seconds means cached values older than that are fetched again;
        // only on success does activateFetched make them visible to getDouble, and a failure keeps
        // the defaults or the values last activated.
        mFirebaseRemoteConfig.fetch(10).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                mFirebaseRemoteConfig.activateFetched();
            }
        })
        .addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
            }
        });
    }

    /**
     * Static bridge for native code, routed through _activity.
     */
    public static double getRemoteConfig(String key) {
        return _activity._getRemoteConfig(key);
    }

    public double _getRemoteConfig(String key) {
        // Returns 0.0 when the key has neither a fetched value nor a default.
        return this.mFirebaseRemoteConfig.getDouble(key);
    }

    private InterstitialAd mInterstitialAd;

    public static void loadInterstitialAd () {
        _activity.loadAd();
    }

    /**
     * Only shows an ad that has finished loading and otherwise does nothing; loading itself
     * happens in onCreate and onAdClosed.
     */
    public void loadAd () {
        // InterstitialAd must be used on the main thread, and callers may be on the game thread,
        // so the work is posted there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ( isFBAvailable ) {
                    if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }
                }
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String payload = intent.getStringExtra("com.tapjoy.PUSH_PAYLOAD");
        if (payload != null) {
            AppActivity.openURL(payload);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinds only while connected.
        if (mService != null) unbindService(mServiceConn);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Logs 'install' and 'app activate' App Events.
        AppEventsLogger.activateApp(getApplicationContext(), BuildConfig.FACEBOOK_ID);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Logs 'app deactivate' App Event.
        AppEventsLogger.deactivateApp(getApplicationContext(), BuildConfig.FACEBOOK_ID);
    }

    /**
     * Returns an empty string when the package lookup fails.
     */
    public static String getVersionName() {
        PackageManager pm = _activity.getContext().getPackageManager();
        String version = "";
        try {
            PackageInfo pi = pm.getPackageInfo(getAppPackageName(), 0);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("FSDevice", "version not found.");
        }
        return version;
    }

    public static String getAppPackageName()
    {
        return _activity.getContext().getPackageName();
    }

    /**
     * Opens the URL through an ACTION_VIEW intent; which app handles it depends on the URI's
     * scheme.
     */
    public static void openURL(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        _activity.startActivity(i);
    }

    /**
     * Reports all owned in-app items as one JSON array string, or "[]" through the failure
     * callback when the query's response code is not 0 or the remote call throws.
     */
    public void retryTransaction() {
        try {
            Bundle ownedItems = mService.getPurchases(3, getAppPackageName(), "inapp", null);
            int response = ownedItems.getInt("RESPONSE_CODE");

            if (response == 0) {
                ArrayList<String> ownedSkus =
                        ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String>  purchaseDataList =
                        ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String>  signatureList =
                        ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

                // The array is built by string concatenation; with two owned items it becomes
                // [{"sku":"a","purchaseToken":"t1","signature":"s1"},{"sku":"b","purchaseToken":"t2","signature":"s2"}].
                String json = "[";

                // The three lists are read index by index, so entry i of each belongs to the same
                // purchase.
                for (int i = 0; i < purchaseDataList.size(); ++i) {
                    if (i > 0) {
                        json += ",";
                    }
                    json += "{";
                    String ownedSku = ownedSkus.get(i);
                    String purchaseData = purchaseDataList.get(i);
                    String signature = signatureList.get(i);

                    JSONObject o = new JSONObject(purchaseData);
                    // Uses "token" when present, otherwise "purchaseToken", and an empty string
                    // when neither key exists.
                    String purchaseToken = o.optString("token", o.optString("purchaseToken"));

                    json += "\"sku\":\""+ownedSku+"\",";
                    json += "\"purchaseToken\":\""+purchaseToken+"\",";
                    json += "\"signature\":\""+signature+"\"";
                    json += "}";
                }
                json += "]";
                requestRetryTransactionWithLaunchSuccess(1, json,"");
            } else {
                requestRetryTransactionWithLaunchFailed(1, "[]");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (RemoteException e) {
            e.printStackTrace();
            requestRetryTransactionWithLaunchFailed(1, "[]");
        }
    }

    /**
     * Sends one success callback per owned item, so owning nothing produces no callback at all
     * rather than an empty success.
     */
    public void restoreTransaction() {
        try {
            Bundle ownedItems = mService.getPurchases(3, getAppPackageName(), "inapp", null);
            if (ownedItems.getInt("RESPONSE_CODE") != 0) {
                requestRestoreTransactionFailed(1, "[]");
                return;
            }
            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            for (int i = 0; i < purchaseDataList.size(); ++i) {
                requestRestoreTransactionSuccess(1, signatureList.get(i), purchaseDataList.get(i));
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            requestRestoreTransactionFailed(1, "[]");
        }
    }

    /**
     * The response code is only logged, never reported to native code; 0 means the consumption
     * succeeded.
     */
    public void consumeProduct(String token) {
        int response = 0;
        try {
            response = mService.consumePurchase(3, getAppPackageName(), token);
            Log.d(TAG, "consumeProduct response : "+response);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /**
     * Checks ownership first: if the SKU is already owned, its stored purchase data and signature
     * are reported as a success and no buy flow starts. Otherwise the Play buy intent is launched,
     * and the outcome is delivered later to onActivityResult.
     */
    public void requestPurchase(String sku) {
        try {
            Bundle ownedItems = mService.getPurchases(3, getAppPackageName(), "inapp", null);
            int response = ownedItems.getInt("RESPONSE_CODE");

            if (response == 0) {
                ArrayList<String> ownedSkus =
                        ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String>  purchaseDataList =
                        ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String>  signatureList =
                        ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

                for (int i = 0; i < purchaseDataList.size(); ++i) {
                    String ownedSku = ownedSkus.get(i);
                    Log.d(TAG, ownedSku);
                    String purchaseData = purchaseDataList.get(i);
                    Log.d(TAG, purchaseData);
                    String signature = signatureList.get(i);
                    Log.d(TAG, signature);

                    if ( sku.equals(ownedSku) ) {
                        // Already owned: report it as purchased
                        requestPurchaseSuccess(1, signature, purchaseData);
                        return;
                    }
                }
            }

            // The fifth argument is the developer payload, which Play stores with the purchase and
            // returns inside the purchase data.
            Bundle buyIntentBundle = mService.getBuyIntent(3, getAppPackageName(),
                    sku, "inapp", "yqDXvKRqq");
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");

            // Request code 1001 must match the check in onActivityResult, or the result is
            // reported as a failure.
            this.startIntentSenderForResult(pendingIntent.getIntentSender(),
                    1001, new Intent(), 0, 0, 0);

        }
        catch(NullPointerException e)
        {
            e.printStackTrace();
            Log.d(TAG, "ERROR");
            requestPurchaseFailed(1, "[]");
        }
        catch (RemoteException e) {
            e.printStackTrace();
            Log.d(TAG, "ERROR");
            requestPurchaseFailed(1, "[]");
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
            Log.d(TAG, "ERROR");
            requestPurchaseFailed(1, "[]");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        Log.d(TAG, "ERROR");
        if (requestCode == 1001) {
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);

            if (responseCode == 0) {
                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

                requestPurchaseSuccess(1, dataSignature, purchaseData);

            } else if (responseCode == 7) {
                Log.d(TAG, "BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED");
                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

                requestPurchaseSuccess(1, dataSignature, purchaseData);
            } else {
                Log.d(TAG, "ERROR");
                requestPurchaseFailed(1, "[]");
            }
        } else {
            requestPurchaseFailed(1, "[]");
        }
    }


    /**
     * Each DETAILS_LIST entry is already a JSON object string, and JSONObject.quote wraps it as a
     * JSON string, so the result is an array of strings, for example ["{\"productId\":\"x\"}"],
     * which native code must parse a second time.
     */
    public void requestProducts(ArrayList<String> skuList) {

        String data = "[";
        int index = 0;

        try {
            Bundle querySkus = new Bundle();
            querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

            Bundle skuDetails =  mService.getSkuDetails(3,   getAppPackageName(), "inapp", querySkus);
            int response = skuDetails.getInt("RESPONSE_CODE");
            // A nonzero response skips the loop and still reaches the success callback, with "[]".
            if (response == 0) {
                ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");

                for (String thisResponse : responseList) {
                    if (index > 0) {
                        data += ","+JSONObject.quote(thisResponse);
                    } else {
                        data += JSONObject.quote(thisResponse);
                    }
                    index++;
                }
            }
            data += "]";
            Log.d(TAG, data);
            requestProductsSuccess(1, data);
        }
        catch(NullPointerException e)
        {
            Log.d(TAG, "request Products error");
            // The closing bracket is appended to whatever was built so far, so the failure
            // callback always receives a bracketed list.
            data += "]";
            requestProductsFailed(1, data);
        }
        catch (RemoteException e)
        {
            Log.d(TAG, "request Products error");
            data += "]";
            requestProductsFailed(1, data);
        }

    }

    /**
     * Implemented in the game's native library through JNI; in every call shown here the type
     * argument is 1.
     */
    public native void requestPurchaseSuccess(int type, String signature, String purchaseData);
    public native void requestPurchaseFailed(int type, String info);
    public native void requestRestoreTransactionFailed(int type, String info);
    public native void requestRestoreTransactionSuccess(int type, String signature, String purchaseData);
    public native void requestRetryTransactionWithLaunchFailed(int type, String info);
    public native void requestRetryTransactionWithLaunchSuccess(int type, String info, String info2);
    public native void willBeginAdViewActionNotification();
    public native void didFinishAdViewActionNotification();
    public native void requestProductsFailed(int type, String jsonStr);
    public native void requestProductsSuccess(int type, String jsonStr);
    public native void setActivity();

    /**
     * Empty until the background lookup succeeds; a failed lookup leaves it empty, so a later
     * requestAdId call tries again.
     */
    public static String strAdId = "";
    public void requestAdId() {
        if ( strAdId.equals("") ) {
            // getAdvertisingIdInfo blocks and may not be called on the main thread, so it runs on
            // a new thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        strAdId = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext()).getId();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }
}
