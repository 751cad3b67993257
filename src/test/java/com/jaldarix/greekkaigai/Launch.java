/*
 * Starts AppActivity under Robolectric with Play's billing bind intent routed to a chosen binder,
 * builds the app's launcher intent, and reaches the activity's shadow. AppActivityTest builds
 * every test on these three helpers, and the launch test here prints the recorded native calls and
 * the app info.
 */
package com.jaldarix.greekkaigai;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.android.vending.billing.BillingStore;

import org.cocos2dx.cpp.ShadowAppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

/** The start: Android's part under Robolectric. Run with -Dtest=Launch. */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    static ActivityController<AppActivity> start(BillingStore store, Intent intent) {
        // The action and package must match the intent the activity binds with, or the registered
        // binder is never handed to it.
        Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication())
                .setComponentNameAndServiceForBindServiceForIntent(billing, new ComponentName("com.android.vending", "Store"), store);
        // setup() takes the activity through create, start and resume before it returns, so the
        // billing bind and the setActivity call have already happened.
        return Robolectric.buildActivity(AppActivity.class, intent).setup();
    }

    static Intent launcher() {
        Context app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    static ShadowAppActivity game(AppActivity activity) {
        // This works only because ShadowAppActivity is registered as the shadow of AppActivity;
        // otherwise the cast fails.
        return Shadow.extract(activity);
    }

    @Test
    public void launch() {
        AppActivity activity = start(new BillingStore(RuntimeEnvironment.getApplication()), launcher()).get();
        System.out.println("native calls: " + game(activity).calls + ", billing bound: " + (activity.mService != null));
        System.out.println(AppActivity.getAppPackageName() + " " + AppActivity.getVersionName());
    }
}
