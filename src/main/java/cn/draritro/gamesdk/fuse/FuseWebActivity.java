/*
 * Shows one URL full screen in a WebView created in onCreate, with JavaScript and DOM storage on.
 * start packs the URL into the intent extra that onCreate reads back; back presses walk the page
 * history before closing, and onDestroy releases the WebView.
 */
package cn.draritro.gamesdk.fuse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * One web page (GM page, a url from the game) full screen in a WebView built in code.
 */
public class FuseWebActivity extends Activity {

    public static final String EXTRA_URL = "url";

    private WebView webView;

    /**
     * A null context is ignored silently. Starting from a non-Activity context, such as the
     * application, needs FLAG_ACTIVITY_NEW_TASK, otherwise Android refuses the launch.
     */
    public static void start(Context context, String url) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, FuseWebActivity.class);
        intent.putExtra(EXTRA_URL, url);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both window settings must come before setContentView; Android throws if a feature is
        // requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Links open inside this WebView, not in a browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);

        String url = getIntent().getStringExtra(EXTRA_URL);
        // A null or empty URL leaves a blank page open.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
