// Stand-in for Google Mobile Ads' interstitial (not served; no ad network here): a load has an ad ready
// unless noFill is set, and a shown ad is opened, then closed by the user at once.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public static boolean noFill;
    private AdListener listener = new AdListener() {};
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    public void loadAd(AdRequest request) {
        loaded = !noFill;
        if (loaded) listener.onAdLoaded();
        else listener.onAdFailedToLoad(3);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        listener.onAdOpened();
        listener.onAdClosed();
    }
}
