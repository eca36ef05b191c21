/*
 * Robolectric tests that start the launcher activity with chosen extras and check its WebView: the
 * URL it loads, how back-key presses reach the page as script, the exit and storage bridges, and
 * the initial scale. Every test goes through launch, which resolves the activity from the
 * manifest, runs its lifecycle, and stores it in mActivity for later asserts.
 */
package com.allavel.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.allavel.weather.tools.JsSmafInterface;
import com.allavel.weather.tools.LocalStorageInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Each launch overwrites this field, so after a second launch it refers only to the newer
     * activity.
     */
    private Activity mActivity;

    /** Starts what the manifest's launcher intent resolves to; returns its WebView's shadow. */
    private ShadowWebView launch(String... extras) throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.allavel.weather");
        // Extras are read as key/value pairs; an odd count throws on extras[i + 1]. For example
        // ("city", "Paris", "day", "1") adds two extras.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // The class comes from the resolved component, so the test follows whichever activity the
        // manifest names as launcher; setup drives it through create, start and resume.
        mActivity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        WebView webView = mActivity.findViewById(R.id.webviewSmaf);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        return shadowOf(webView);
    }

    @Test
    public void startLoadsIndexWithExtras() throws Exception {
        // Extras are expected as query parameters in the order given, with package appended last
        // and the "#" extra turned into the fragment.
        assertEquals("file:/android_asset/index.html?city=Paris&day=1&package=com.allavel.weather"
                + "#top",
                launch("city", "Paris", "day", "1", "#", "top").getLastLoadedUrl());
        assertEquals("file:/android_asset/index.html?package=com.allavel.weather",
                launch().getLastLoadedUrl());
        // The "\\A" delimiter makes next return the whole asset at once.
        Scanner page = new Scanner(mActivity.getAssets().open("index.html")).useDelimiter("\\A");
        assertTrue(page.next().contains("width=1280"));
    }

    @Test
    public void backReachesThePageAlone() throws Exception {
        ShadowWebView webView = launch();
        assertTrue(mActivity.onKeyDown(KeyEvent.KEYCODE_BACK,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // keyCode 4 is Android's KEYCODE_BACK.
        assertEquals("javascript:(function(){var e=new KeyboardEvent('keydown',{bubbles:true,"
                + "cancelable:true,key:'BACK',keyCode:4});document.body.dispatchEvent(e);})()",
                webView.getLastLoadedUrl());
        assertTrue(mActivity.onKeyUp(KeyEvent.KEYCODE_BACK,
                new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertTrue(webView.getLastLoadedUrl().contains("('keyup',"));
        // Neither onBackPressed nor an unhandled key may finish the activity or load more script,
        // so the last URL stays the keyup one.
        mActivity.onBackPressed();
        assertFalse(mActivity.onKeyDown(KeyEvent.KEYCODE_A,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertTrue(webView.getLastLoadedUrl().contains("('keyup',"));
        assertFalse(mActivity.isFinishing());
    }

    @Test
    public void exitClosesTheApp() throws Exception {
        ((JsSmafInterface) launch().getJavascriptInterface("SmafInterface")).exit();
        // runOnUiThread runs the finish at once here because the test already runs on the main
        // thread.
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void storageOutlivesTheLaunch() throws Exception {
        LocalStorageInterface first =
                (LocalStorageInterface) launch().getJavascriptInterface("LocalStorageInterface");
        first.setItem("city", "Paris");
        LocalStorageInterface second =
                (LocalStorageInterface) launch().getJavascriptInterface("LocalStorageInterface");
        assertEquals("Paris", second.getItem("city"));
        second.removeItem("city");
        // Both bridges read the same preferences file, so a removal through the second is seen
        // through the first.
        assertNull(first.getItem("city"));
    }

    @Test
    @Config(qualifiers = "w640dp")
    public void initialScaleFillsTheDisplayWidth() throws Exception {
        launch();
        // At the default density w640dp gives 640 pixels, and 640 * 100 / 1280 is 50.
        assertEquals(50, ((MainActivity) mActivity).getInitialScale());
    }
}
