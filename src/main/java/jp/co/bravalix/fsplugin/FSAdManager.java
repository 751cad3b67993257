/*
 * Static bridge that passes ad loading and remote config lookups straight to AppActivity.
 */
package jp.co.bravalix.fsplugin;

import com.jaldarix.greekkaigai.AppActivity;

public class FSAdManager {

    public static void loadInterstitialAd() {
        AppActivity.loadInterstitialAd();
    }

    /**
     * Returns AppActivity's double for the key unchanged.
     */
    public static double getRemoteConfig(String key) {
        return AppActivity.getRemoteConfig(key);
    }
}
