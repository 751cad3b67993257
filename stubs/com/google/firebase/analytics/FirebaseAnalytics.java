// Stand-in for Firebase Analytics (not served; no analytics server here): the instance AppActivity asks for.
package com.google.firebase.analytics;

import android.content.Context;

public class FirebaseAnalytics {

    public static FirebaseAnalytics getInstance(Context context) {
        return new FirebaseAnalytics();
    }
}
