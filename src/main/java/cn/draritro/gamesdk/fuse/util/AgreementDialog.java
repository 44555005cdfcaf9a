/*
 * Shows one web page in a dialog whose views are built in onCreate from the type, style and page
 * set beforehand. A type 2 dialog cannot be cancelled and offers disagree and agree; agree writes
 * is_agree = true to the preferences that isAgreed reads back, before dismissing and calling the
 * listener. setPageUrl picks which page slot is shown and reloads it once the WebView exists;
 * setStyle resizes the window when it is showing, and onCreate applies the style otherwise.
 */
package cn.draritro.gamesdk.fuse.util;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.draritro.component.tools.file.K3FileHelper;

/**
 * A web page (user agreement, privacy policy or a page given by the caller) in a dialog.
 * Type 1 only shows the page with a close button; type 2 asks the player to agree, and the
 * agreement is stored under SP "dialog_yinsi_is_agree" / "is_agree". Views are built in code.
 */
public class AgreementDialog extends Dialog {

    /**
     * Called after the dialog is dismissed by its type 2 buttons; the type 1 close button calls
     * neither method.
     */
    public interface Listener {
        void onAgree();

        void onDisagree();
    }

    public static final String SP_NAME = "dialog_yinsi_is_agree";
    public static final String KEY_IS_AGREE = "is_agree";

    /** 1 = read-only page with a close button, 2 = agreement with agree / disagree. */
    private int dialogType = 1;
    /** 1 = centred window (90% x 80% of the screen), 2 = full screen. */
    private int style = 1;
    /** Index 1 user agreement, 2 privacy policy, 3 a page given by the caller. */
    private final String[] pageUrls = new String[4];
    /**
     * 0 means no page chosen yet; loadPage then loads nothing.
     */
    private int page = 0;
    private Listener listener;
    private WebView webView;

    public AgreementDialog(Context context) {
        super(context);
        // A window feature must be requested before content is set, so it is done here rather than
        // in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * True once the player has agreed in a type 2 dialog.
     */
    public static boolean isAgreed(Context context) {
        return K3FileHelper.getBoolFromSp(context, SP_NAME, KEY_IS_AGREE);
    }

    public void setDialogType(int type) {
        // Buttons are built in onCreate, which runs once on first show, so the type must be set
        // before then.
        dialogType = type;
        // An agreement must be answered with one of its buttons.
        setCancelable(type != 2);
    }

    /**
     * Sets the url of a page slot; the dialog shows the slot set last.
     */
    public void setPageUrl(int page, String url) {
        // Only slots 1 to 3 are accepted: pageUrls has four entries and slot 0 means none;
        // setPageUrl(0, ...) or setPageUrl(4, ...) is ignored and leaves the shown page unchanged.
        if (page < 1 || page >= pageUrls.length) {
            return;
        }
        pageUrls[page] = url;
        this.page = page;
        // Before onCreate the WebView does not exist yet, so the url is only stored and onCreate
        // loads it.
        if (webView != null) {
            loadPage();
        }
    }

    public void setStyle(int style) {
        this.style = style;
        // When not yet showing, onCreate applies the style; the corner radius is taken only there,
        // so a later change of style resizes the window but keeps the corners.
        if (isShowing()) {
            applyStyle();
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(style == 2 ? 0 : dp(8));
        root.setBackground(bg);
        int pad = dp(8);
        root.setPadding(pad, pad, pad, pad);

        webView = new WebView(context);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Links open inside this WebView, not in a browser.
        webView.setWebViewClient(new WebViewClient());
        // Height 0 with weight 1 lets the page take all space left above the button row.
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rowParams.topMargin = dp(8);
        root.addView(buttons, rowParams);

        if (dialogType == 2) {
            Button disagree = newButton(context, "不同意");
            disagree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissal happens before the listener call; nothing is stored on disagree.
                    dismiss();
                    if (listener != null) {
                        listener.onDisagree();
                    }
                }
            });
            LinearLayout.LayoutParams left = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            left.rightMargin = dp(8);
            buttons.addView(disagree, left);

            Button agree = newButton(context, "同意");
            agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences sp = getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
                    // commit writes synchronously, so isAgreed already returns true when onAgree
                    // runs.
                    sp.edit().putBoolean(KEY_IS_AGREE, true).commit();
                    dismiss();
                    if (listener != null) {
                        listener.onAgree();
                    }
                }
            });
            buttons.addView(agree, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        } else {
            Button close = newButton(context, "关闭");
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            buttons.addView(close, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        setContentView(root);
        applyStyle();
        loadPage();
    }

    private void loadPage() {
        // A slot set with a null or empty url loads nothing and keeps whatever page the WebView
        // already shows.
        String url = page > 0 ? pageUrls[page] : null;
        if (url != null && url.length() > 0) {
            webView.loadUrl(url);
        }
    }

    private void applyStyle() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        // A transparent window background lets the rounded white root show its corners.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (style == 2) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
            // Example: on a 1080 x 1920 screen the window is 972 x 1536; the cast drops any
            // fraction.
            window.setLayout((int) (dm.widthPixels * 0.9f), (int) (dm.heightPixels * 0.8f));
            window.setGravity(Gravity.CENTER);
        }
    }

    private static Button newButton(Context context, String text) {
        Button button = new Button(context);
        button.setText(text);
        button.setAllCaps(false);
        return button;
    }

    private int dp(int value) {
        // Converts dp to pixels for this screen and rounds; at density 2.0, dp(8) gives 16.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getContext().getResources().getDisplayMetrics()));
    }
}
