// Stand-in for the game's native C++ half, which on a device receives AppActivity's native calls.
// A Robolectric shadow (registered in robolectric.properties): it keeps each call, in order, for whoever looks.
package org.cocos2dx.cpp;

import com.jaldarix.greekkaigai.AppActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Replaces each native callback with one that only appends its name and argument list to calls, in
 * call order, for example "requestPurchaseFailed[2, busy]". The game's C++ code, which would act
 * on these calls on a device, never runs.
 */
@Implements(AppActivity.class)
public class ShadowAppActivity extends ShadowActivity {

    public final List<String> calls = new ArrayList<>();

    private void keep(String name, Object... args) {
        calls.add(name + Arrays.asList(args));
    }

    @Implementation protected void requestPurchaseSuccess(int type, String signature, String data) { keep("requestPurchaseSuccess", type, signature, data); }
    @Implementation protected void requestPurchaseFailed(int type, String info) { keep("requestPurchaseFailed", type, info); }
    @Implementation protected void requestRestoreTransactionFailed(int type, String info) { keep("requestRestoreTransactionFailed", type, info); }
    @Implementation protected void requestRestoreTransactionSuccess(int type, String signature, String data) { keep("requestRestoreTransactionSuccess", type, signature, data); }
    @Implementation protected void requestRetryTransactionWithLaunchFailed(int type, String info) { keep("requestRetryTransactionWithLaunchFailed", type, info); }
    @Implementation protected void requestRetryTransactionWithLaunchSuccess(int type, String info, String info2) { keep("requestRetryTransactionWithLaunchSuccess", type, info, info2); }
    @Implementation protected void willBeginAdViewActionNotification() { keep("willBeginAdViewActionNotification"); }
    @Implementation protected void didFinishAdViewActionNotification() { keep("didFinishAdViewActionNotification"); }
    @Implementation protected void requestProductsFailed(int type, String json) { keep("requestProductsFailed", type, json); }
    @Implementation protected void requestProductsSuccess(int type, String json) { keep("requestProductsSuccess", type, json); }
    @Implementation protected void setActivity() { keep("setActivity"); }
}
