// Stand-in for the Cocos2d-x engine's activity (the engine is a host, not rebuilt): a plain Activity.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;

public class Cocos2dxActivity extends Activity {

    public Context getContext() {
        return this;
    }
}
