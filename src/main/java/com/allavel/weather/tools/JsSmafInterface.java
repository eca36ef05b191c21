package com.allavel.weather.tools;

import android.app.Activity;
import android.webkit.JavascriptInterface;

/**
 * The app bridge, offered to page script as "SmafInterface".
 */
public class JsSmafInterface {
    private final Activity mActivity;

    public JsSmafInterface(Activity activity) {
        mActivity = activity;
    }

    /**
     * Closes the app. Bridge calls arrive off the UI thread, so the activity finishes on it.
     */
    @JavascriptInterface
    public void exit() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.finish();
            }
        });
    }
}
