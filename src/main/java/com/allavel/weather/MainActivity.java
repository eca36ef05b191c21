/*
 * Hosts a fullscreen WebView that loads the bundled start page, passing the launching intent's
 * extras as query parameters, or as the fragment for the key "#", plus the app's package name. Two
 * Java objects are exposed to page scripts. The Back key never closes the activity natively; its
 * presses become synthetic keydown and keyup KeyboardEvents dispatched on the page body, so the
 * page decides what Back does. onCreate configures the WebView through _initWebView before
 * _refreshWebView loads the URL.
 */
package com.allavel.weather;

import android.annotation.SuppressLint;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.allavel.weather.common.AbstractActivity;
import com.allavel.weather.tools.Constants;
import com.allavel.weather.tools.JsSmafInterface;
import com.allavel.weather.tools.LocalStorageInterface;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends AbstractActivity {
    public static final String TAG = "MainActivity";

    private WebView mWebView;
    private WebSettings mWebSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView runs, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);

        // Получить входные аргументы
        Map<String, Object> args = new HashMap<String, Object>();
        Bundle bundle = getIntent().getExtras();

        // getExtras is null when the intent has no extras, leaving args empty, so the URL then
        // carries only the package parameter.
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                args.put(key, bundle.get(key));
            }
        }

        setContentView(R.layout.activity_main);

        mWebView = findViewById(R.id.webviewSmaf);
        mWebSettings = mWebView.getSettings();

        // Remote debugging of page content is enabled only for debuggable builds on API 19 and up,
        // where this static method exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        _initWebView();

        _refreshWebView(Constants.URL_INDEX_HTML, args);
    }

    /**
     * The empty body stops the default Back behaviour of finishing the activity.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so the framework's own Back handling never runs for it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            simulateKeyEvent("BACK", keyCode, true);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            simulateKeyEvent("BACK", keyCode, false);
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    private void _refreshWebView(String url, Map<String, Object> args) {
        // For args {city=Paris, #=home} the path gains "?city=Paris&package=<package name>#home",
        // with the package parameter always appended last.
        Uri.Builder uri = new Uri.Builder().scheme("file").path(url);

        for (Map.Entry<String, Object> arg : args.entrySet()) {
            if ("#".equals(arg.getKey())) {
                // The fragment is set already encoded, so its value is used as given, while query
                // values are encoded by appendQueryParameter.
                uri.encodedFragment(arg.getValue().toString());
            } else {
                uri.appendQueryParameter(arg.getKey(), arg.getValue().toString());
            }
        }

        uri.appendQueryParameter("package", getApplicationInfo().packageName);

        Log.i(TAG, "Loading " + uri.build().toString());
        mWebView.loadUrl(uri.build().toString());
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface"})
    private void _initWebView() {
        // When settings are null nothing is configured, and the page loads without JavaScript or
        // the bridges.
        if (mWebSettings != null) {
            mWebSettings.setJavaScriptEnabled(true);
            mWebSettings.setDomStorageEnabled(true);
            mWebSettings.setDatabaseEnabled(true);

            JsSmafInterface jsSmafInterface = new JsSmafInterface(this);
            LocalStorageInterface storageInterface = new LocalStorageInterface(this);

            // These names become global objects that page scripts use to call into the Java side.
            mWebView.addJavascriptInterface(jsSmafInterface, "SmafInterface");
            mWebView.addJavascriptInterface(storageInterface, "LocalStorageInterface");

            mWebView.setWebViewClient(new WebViewClient());
            mWebView.setWebChromeClient(new WebChromeClient());

            mWebView.setFocusableInTouchMode(false);

            mWebView.setInitialScale(getInitialScale());
        }
    }

    /**
     * For key BACK, keyCode 4 and down true, this builds "javascript:(function(){var e=new
     * KeyboardEvent('keydown',{bubbles:true,cancelable:true,key:'BACK',keyCode:4});document.body.dispatchEvent(e);})()".
     * The key is inserted unescaped inside single quotes, so it must not contain a quote.
     */
    private void simulateKeyEvent(final String key, int keyCode, boolean down) {
        StringBuilder builder = new StringBuilder();
        builder.append("javascript:(");
        builder.append("function(){");
        builder.append("var e=new KeyboardEvent('");
        builder.append(down ? "keydown" : "keyup");
        builder.append("',{bubbles:true,cancelable:true,key:'");
        builder.append(key);
        builder.append("',keyCode:");
        builder.append(keyCode).append("});");
        builder.append("document.body.dispatchEvent(e);");
        builder.append("})()");

        mWebView.loadUrl(builder.toString());
    }
}
