package com.allavel.weather.common;

import android.app.Activity;

import com.allavel.weather.tools.Constants;

/**
 * Base class of the app's activities.
 */
public abstract class AbstractActivity extends Activity {
    /**
     * Returns the WebView scale in percent at which a page of {@link Constants#PAGE_WIDTH} fills
     * the display's width.
     */
    public int getInitialScale() {
        return getResources().getDisplayMetrics().widthPixels * 100 / Constants.PAGE_WIDTH;
    }
}
