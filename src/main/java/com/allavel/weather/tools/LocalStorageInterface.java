package com.allavel.weather.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;

/**
 * The storage bridge, offered to page script as "LocalStorageInterface": the page's values kept
 * in the app's SharedPreferences, so that they outlive the launch.
 */
public class LocalStorageInterface {
    private final SharedPreferences mPreferences;

    public LocalStorageInterface(Context context) {
        mPreferences = context.getSharedPreferences("LocalStorage", Context.MODE_PRIVATE);
    }

    /**
     * Returns the value stored under key, or null when there is none.
     */
    @JavascriptInterface
    public String getItem(String key) {
        return mPreferences.getString(key, null);
    }

    @JavascriptInterface
    public void setItem(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    @JavascriptInterface
    public void removeItem(String key) {
        mPreferences.edit().remove(key).apply();
    }
}
