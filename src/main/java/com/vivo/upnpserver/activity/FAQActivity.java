/*
 * Hosts a remote FAQ page in a CommonWebView when a network is available, and otherwise shows a
 * blank error view with a retry action and a Wi-Fi settings action. initWebView installs
 * FaqWebViewClient and the "appLogInfo" JavaScript interface, and loadPage builds the URL from the
 * device type and night mode before loadUrl starts the load. FaqWebViewClient keeps a reference to
 * the activity: it switches to the error view on load errors, hides the progress bar when a page
 * finishes, starts a FAQ log upload on one bridge URL, and answers the bridge's identity queries,
 * mostly with null. webView stays null until initWebView runs, so the lifecycle and key handlers
 * check it first.
 */
package com.vivo.upnpserver.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.torviria.widget.blank.VBlankView;
import com.torviria.widget.components.progress.VProgressBar;
import com.torviria.widget.toolbar.VToolbar;
import com.vivo.castmodule.common.VivoNightModeUtils;
import com.vivo.ic.webview.CommonJsBridge;
import com.vivo.ic.webview.CommonWebView;
import com.vivo.ic.webview.HtmlWebChromeClient;
import com.vivo.ic.webview.HtmlWebViewClient;
import com.vivo.ic.webview.IBridge;
import com.vivo.identifier.IdentifierManager;
import com.vivo.upnpserver.R;
import com.vivo.upnpserver.utils.ActivityLauncher;
import com.vivo.upnpserver.utils.AppConstants;
import com.vivo.upnpserver.utils.CommonUtils;
import com.vivo.upnpserver.utils.LogBufferUtils;
import com.vivo.upnpserver.utils.ImeiUtils;
import com.vivo.upnpserver.utils.Logger2;
import com.vivo.upnpserver.utils.NetworkUtils2;
import com.vivo.upnpserver.utils.WindowUtils;

import java.util.HashMap;

public class FAQActivity extends ToolbarActivity {
    private String pageUrl;
    private CommonWebView webView;
    private VProgressBar progressBar;
    private VBlankView blankView;
    /**
     * Toolbar for this screen's own layout; its visibility changes between loading, error and
     * loaded states.
     */
    private VToolbar toolbar2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_faq);
        progressBar = findViewById(R.id.pb_progress);
        blankView = findViewById(R.id.blank_view);
        toolbar2 = (VToolbar) findViewById(2131296647);
        toolbar2.setNavigationIcon(3909);
        toolbar2.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Connectivity is checked once here; when offline, initWebView is skipped and webView
        // stays null until a retry succeeds.
        if (NetworkUtils2.isNetworkConnected(this)) {
            initWebView();
            loadPage();
            return;
        }
        showErrorView();
    }

    /**
     * 显示加载错误视图。
     */
    private void showErrorView() {
        progressBar.setVisibility(View.GONE);
        toolbar2.setVisibility(View.VISIBLE);
        // The first listener retries: if a network is now connected it hides the blank view,
        // builds the WebView and loads the page, and otherwise shows the blank view again. The
        // second opens Wi-Fi settings, and the animation file follows night mode.
        new VBlankView.h_2(blankView).b()
                .o(getText(R.string.blank_error_tips),
                        getText(R.string.blank_error_tip_detail),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (NetworkUtils2.isNetworkConnected(FAQActivity.this)) {
                                    blankView.setVisibility(View.GONE);
                                    initWebView();
                                    loadPage();
                                } else {
                                    blankView.B();
                                }
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openWifiSettings();
                            }
                        })
                .u(getText(R.string.blank_error_btn_tips))
                .r(VivoNightModeUtils.isNightMode(this) ? "image/error_net_night.json" : "image/error_net.json")
                .n(1)
                .t(true)
                .a();
        blankView.B();
    }

    /**
     * 打开系统 Wi-Fi 设置页面。
     */
    private void openWifiSettings() {
        ActivityLauncher.startActivityWithIntent(this, new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    private void loadPage() {
        toolbar2.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        // Pads and other devices get different appCode values in the query string.
        if (CommonUtils.isPad()) {
            pageUrl = "https://faq.example/faqstatic/index.html?appCode=upnpserverpad&commonImmersive=1";
        } else {
            pageUrl = "https://faq.example/faqstatic/index.html?appCode=upnpserver&commonImmersive=1";
        }

        // In night mode the skin=night parameter is appended, so the page uses its dark skin.
        if (CommonUtils.isNightModeUi(this)) {
            pageUrl = pageUrl + "&skin=night";
        }
        loadUrl();
        // The log buffer is refreshed each time a load starts.
        LogBufferUtils.updateLogBuffer();
    }

    /**
     * 初始化 WebView。
     */
    private void initWebView() {
        this.webView = (CommonWebView) findViewById(R.id.common_webview);
        // The CommonWebView is passed as both the IBridge and the webview argument of the client.
        this.webView.setWebViewClient(new FaqWebViewClient(this, this.webView, this.webView));
        // 禁止访问本地文件
        this.webView.getSettings().setAllowFileAccess(false);
        this.webView.getSettings().setAllowFileAccessFromFileURLs(false);
        this.webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        this.webView.getSettings().setJavaScriptEnabled(true);
        // Page scripts can call appLogInfo.getLogInfo() to read the log buffer name.
        this.webView.addJavascriptInterface(new LogInfoBridge(), "appLogInfo");
        View rlRootView = findViewById(2131297177);
        WindowUtils.adaptRootView(this, rlRootView);
    }

    /**
     * Static nested class with an explicit activity field; the constructor casts its context to
     * FAQActivity, so any other context throws ClassCastException.
     */
    private static class FaqWebViewClient extends HtmlWebViewClient {
        private FAQActivity activity;

        FaqWebViewClient(Context context, IBridge bridge, CommonWebView webview) {
            super(context, bridge, webview);
            activity = (FAQActivity) context;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            String errorInfo = "FAQ WebView Load Fail! errorCode: " + errorCode + ",description: " + description;
            Logger2.debug("FAQActivity", "---onReceivedError--- errorInfo = " + errorInfo);

            // stopLoading is guarded so an exception there still lets the error view replace the
            // WebView below.
            try {
                view.stopLoading();
            } catch (Exception e2) {
                Logger2.e("FAQActivity", e2.toString());
            }

            if (activity != null) {
                activity.webView.setVisibility(View.GONE);
                activity.showErrorView();
            }
        }

        @Override
        protected CommonJsBridge buildJsInterface() {
            // Of the bridge calls, only webViewFull acts, calling fullScreen with false; share and
            // login do nothing.
            return new CommonJsBridge() {

                @Override
                public void webViewFull(String callbackId, String data) {
                    if (activity != null) {
                        HtmlWebChromeClient.fullScreen(activity, false, null);
                    }
                }

                @Override
                public void share(String callbackId, String data) {

                }

                @Override
                public void login(String callbackId, String data) {

                }
            };
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest req) {
            String url = req.getUrl().toString();
            Logger2.debug("FAQActivity", "shouldOverrideUrlLoading: " + url);
            LogBufferUtils.logWithTag("FAQActivity", "shouldOverrideUrlLoading: " + url);
            // Any URL containing the faqQuestionCategory bridge path starts a FAQ log upload, and
            // the URL is still passed to the base class.
            if (url.contains("jsbridge://javacommon/faqQuestionCategory")) {
                LogBufferUtils.uploadFaqLog();
            }
            return super.shouldOverrideUrlLoading(webView, req);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (activity != null) {
                activity.progressBar.setVisibility(View.GONE);
                // The toolbar stays visible only while the error view is shown; otherwise it is
                // hidden over the loaded page.
                if (activity.blankView.getVisibility() == View.VISIBLE) {
                    activity.toolbar2.setVisibility(View.VISIBLE);
                } else {
                    activity.toolbar2.setVisibility(View.GONE);
                }
                activity.webView.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public String getElapsedtime() {
            // Milliseconds since boot, including deep sleep.
            return String.valueOf(SystemClock.elapsedRealtime());
        }

        @Override
        public boolean isLogin() {
            // No login exists here, so the token, OpenID, cookie, user name, ufsid, AAID and OAID
            // answers below are all null.
            return false;
        }

        @Override
        public String getToken() {
            return null;
        }

        @Override
        public String getOpenId() {
            return null;
        }

        @Override
        public String getValueForCookies(HashMap<String, String> cookies) {
            return null;
        }

        @Override
        public String getUserName() {
            return null;
        }

        @Override
        public String getUfsid() {
            return null;
        }

        @Override
        public String getAaid() {
            return null;
        }

        @Override
        public String getOaid() {
            return null;
        }

        @Override
        public String getImei() {
            // 9.0以上版本不再获取
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                // Only below Android 10 (API 29, Q) is the IMEI read through ImeiUtils; from Q on
                // it returns an empty string.
                return ImeiUtils.getImei(activity);
            }
            return "";
        }

        @Override
        public String getVaid() {
            // The counterpart to getImei: from Android 10 on it returns the VAID from
            // IdentifierManager, and below that an empty string.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Context applicationContext = activity.getApplicationContext();
                return IdentifierManager.getVAID(applicationContext);
            }
            return "";
        }
    }

    protected void loadUrl() {

        // Nothing is loaded while pageUrl is null or empty.
        if (!TextUtils.isEmpty(pageUrl)) {
            Logger2.debug("FAQActivity", "url=" + pageUrl);
            this.webView.loadUrl(pageUrl);
        }

    }

    @Override
    public void finish() {
        Logger2.i("FAQActivity", "finish()");
        super.finish();
        overridePendingTransition(AppConstants.ACTIVITY_CLOSE_ENTER_ANIM, AppConstants.ACTIVITY_CLOSE_EXIT_ANIM);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only after initWebView has built the WebView.
        if (this.webView != null) {
            this.webView.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Public alias for finish().
     */
    public void close() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy(), and only if it was ever created.
        if (this.webView != null) {
            this.webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && this.webView != null) {
            // Back is consumed when the WebView can step back to a suitable page; otherwise
            // default back handling closes the activity.
            if (this.webView.goBackToCorrectPage(-1)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);

    }

    public static class LogInfoBridge {
        @JavascriptInterface
        public String getLogInfo() {
            Logger2.debug("FAQActivity", "getLogInfo");
            String logBufferPath = LogBufferUtils.getLogBufferName();
            LogBufferUtils.logWithTag("FAQActivity", "getLogBufferPath：" + logBufferPath);
            return logBufferPath;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.webView != null) {
            // resumeTimers applies to every WebView in the process, not just this one.
            this.webView.resumeTimers();
            this.webView.onResume();
        }
    }

}
