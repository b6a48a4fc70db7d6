/*
 * Shows a supported-devices web page inside a web view, with a toolbar, a loading bar and a blank
 * error view that take turns on screen. onCreate checks the network and then either sets up the
 * web view and loads the page, or goes straight to the error view. From there, Retry repeats the
 * same setup-and-load path, and the second button opens Wi-Fi settings. The page address gets
 * device-type, window-mode and night-skin query parameters before loading. The nested web view
 * client reaches back into the activity's fields to hide the loading bar when the page finishes
 * and to switch to the error view when loading fails, so those views must be looked up before any
 * load starts.
 */
package com.vivo.upnpserver.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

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
import com.vivo.upnpserver.utils.CommonUtils;
import com.vivo.upnpserver.utils.ImeiUtils;
import com.vivo.upnpserver.utils.Logger2;
import com.vivo.upnpserver.utils.NetworkUtils2;

import java.util.HashMap;

public class SupportNfcDevicesActivity extends BaseActivity {

    private static final String TAG = "SupportNfcDevicesActivity";
    /**
     * The three values are sent as showType: 1 in multi-window, 2 for a full window in portrait or
     * any non-landscape orientation, and 3 for a full window in landscape.
     */
    private final int modeOne = 1;
    private final int modeTwo = 2;
    private final int modeThree = 3;
    /**
     * Holds the adapted address that loadUrl reads; when it is null or empty, loadUrl does
     * nothing.
     */
    private String url;
    private VProgressBar progressBar;
    /**
     * Assigned only in setupWebView, so it stays null when the network was down at creation; the
     * lifecycle and back-key methods check for null before using it.
     */
    public CommonWebView webView;
    private VBlankView blankView;
    private VToolbar toolbar;

    /**
     * Example: a tablet in a full landscape window with night UI turns the base address into
     * base?deviceType=PAD&showType=3&skin=night; a phone in multi-window without night UI gets
     * only ?showType=1.
     */
    private String appendAdaptationParams(@NonNull String url) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (CommonUtils.isTabletDevice()) {
            String deviceType = "PAD";
            builder.appendQueryParameter("deviceType", deviceType);
        }
        int showType;
        if (!CommonUtils.isInMultiWindow(this)) {
            Configuration configuration = this.getResources().getConfiguration();
            int orientation = configuration.orientation;
            // Configuration orientation 2 is landscape and gives mode 3; every other orientation
            // gives mode 2.
            showType = (orientation == 2) ? this.modeThree : this.modeTwo;
        } else {
            showType = this.modeOne;
        }
        builder.appendQueryParameter("showType", String.valueOf(showType));
        String targetUrl = builder.build().toString();
        if (CommonUtils.isNightModeUi(this)) {
            // The skin parameter is appended as raw text with a leading ampersand, which is valid
            // only because showType has always been added, so a query string already exists.
            targetUrl += "&skin=night";
        }
        Logger2.log(TAG, "appendH5AdaptationOSPrams url=" + targetUrl);
        return targetUrl;
    }

    /**
     * Bound to the second button of the network error view.
     */
    private void openWifiSettings() {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        ActivityLauncher.startActivityWithIntent(this, intent);
    }

    /**
     * The toolbar and loading bar stay visible until onPageFinished hides them or onReceivedError
     * switches to the error view. The first assignment to url is overwritten on the next line.
     */
    private void loadH5Page(){
        toolbar.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        String originalUrl = "https://iot.example/h5/218/";
        url = originalUrl;
        url = appendAdaptationParams(originalUrl);
        loadUrl();
    }
    /**
     * The web view is passed both as the JS bridge and as the target view of the client. File
     * access and file-URL access are disabled, and the top margin is set to the status bar height
     * so the page starts below the status bar. Retry calls this again, which installs a new client
     * on the same view.
     */
    private void setupWebView() {
        Context context = this;
        webView = findViewById(R.id.nfc_Web_View);
        webView.setWebViewClient(new NfcWebViewClient(context, webView, webView));
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) webView.getLayoutParams();
        layoutParams.topMargin = CommonUtils.getStatusBarHeight(this);
        webView.setLayoutParams(layoutParams);
    }
    /**
     * The toolbar is kept visible so the navigation icon can still close the screen while the page
     * is unavailable. The two message texts, the retry and Wi-Fi listeners, the retry label and an
     * animation asset path chosen by night mode are all passed to the blank view's builder.
     */
    private void showNetworkError(){
        progressBar.setVisibility(View.GONE);
        toolbar.setVisibility(View.VISIBLE);
        VBlankView.h_2 blankBuilder = new VBlankView.h_2(this.blankView);
        blankBuilder.b().o(getText(R.string.download_exeception_cannot_get_data), getText(R.string.download_check_network),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The network is checked again on each tap. Only when it is available is
                        // the error view hidden and the page rebuilt and reloaded; otherwise the
                        // error view stays.
                        if (NetworkUtils2.isNetworkAvailable(SupportNfcDevicesActivity.this)) {
                            blankView.setVisibility(View.GONE);
                            setupWebView();
                            loadH5Page();
                        } else {
                            blankView.B();
                        }
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view)
                    {
                        openWifiSettings();
                    }
                }).u(getText(R.string.retry))
                .r(VivoNightModeUtils.isNightMode(this) ? "image/error_net_night.json" : "image/error_net.json")
                .n(1).t(true).a();
        this.blankView.B();
    }
    /**
     * The constructor casts the context to this activity, so it must be built with the activity
     * itself; any other context throws ClassCastException.
     */
    private static class NfcWebViewClient extends HtmlWebViewClient {
        private SupportNfcDevicesActivity activity;

        NfcWebViewClient(Context context, IBridge bridge, CommonWebView webView) {
            super(context, bridge, webView);
            activity = (SupportNfcDevicesActivity) context;
        }

        @Override
        protected CommonJsBridge buildJsInterface() {
            // The page's full-screen request always turns full screen on, whatever isEnable says.
            // Login and share requests are accepted but do nothing, and no callback is invoked.
            return new CommonJsBridge() {
                @Override
                public void webViewFull(String isEnable, String callback) {
                    if (activity != null) {
                        HtmlWebChromeClient.fullScreen(activity, true, null);
                    }
                }
                @Override
                public void login(String isEnable, String callback) {

                }
                @Override
                public void share(String channel, String callback) {

                }
            };
        }
        /**
         * The account getters return null and isLogin returns false, so the page always sees no
         * signed-in user.
         */
        @Override
        public String getToken() {
            return null;
        }

        @Override
        public String getUserName() {
            return null;
        }

        @Override
        public String getOpenId() {
            return null;
        }

        @Override
        public String getUfsid() {
            return null;
        }

        @Override
        public String getValueForCookies(HashMap<String, String> param) {
            return null;
        }

        @Override
        public boolean isLogin() {
            return false;
        }

        /**
         * Below Android 10 the IMEI is read through ImeiUtils; on Android 10 and later an empty
         * string is returned. getVaid covers the opposite range.
         */
        @Override
        public String getImei() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                return ImeiUtils.getImei(this.activity);
            }
            return "";
        }

        @Override
        public String getOaid() {
            return null;
        }

        /**
         * Returns the VAID only on Android 10 and later, and an empty string below that.
         */
        @Override
        public String getVaid() {
            String vaid = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                vaid = IdentifierManager.getVAID(activity.getApplicationContext());
            }
            return vaid;
        }

        @Override
        public String getAaid() {
            return null;
        }

        /**
         * Milliseconds since boot, including deep sleep, as a decimal string.
         */
        @Override
        public String getElapsedtime() {
            return String.valueOf(SystemClock.elapsedRealtime());
        }

        /**
         * The loading bar is always hidden here. The toolbar stays only when the error view is
         * showing, which can happen when a failed load still reports finishing. In that case the
         * toolbar keeps a way back, while a loaded page gets the full screen. The web view itself
         * is made visible either way.
         */
        @Override
        public void onPageFinished(final WebView webView, final String url) {
            super.onPageFinished(webView, url);
            Logger2.log(TAG, "onPageFinished");
            if (this.activity != null) {
                activity.progressBar.setVisibility(View.GONE);
                if(activity.blankView.getVisibility() == View.VISIBLE){
                    activity.toolbar.setVisibility(View.VISIBLE);
                }else{
                    activity.toolbar.setVisibility(View.GONE);
                }
                activity.webView.setVisibility(View.VISIBLE);
            }
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(webView, request);
        }
        /**
         * Any exception from stopping the load is logged and ignored, so the switch to the error
         * view below still happens.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            String errorInfo = "SupportNfcDevicesActivity WebView Load Fail! errorCode: "
                    + errorCode + ",description: " + description;
            Logger2.log(TAG, "---onReceivedError--- errorInfo = " + errorInfo);
            try {
                view.stopLoading();
            } catch (Exception e) {
                Logger2.logError(TAG, e.toString());
            }
            if(activity != null){
                activity.webView.setVisibility(View.GONE);
                activity.showNetworkError();
            }
        }
    }

    /**
     * Results are also forwarded to the web view when it exists, so flows it started can receive
     * them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (webView != null) {
            webView.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The status and navigation bars are painted in the page background color. With gesture
     * navigation on, on Android 11 or later, and with no taskbar shown, navigation bars are
     * dropped from the inset types the window fits and the contrast scrim is turned off, so
     * content extends behind the gesture area.
     */
    @Override
    protected void updateStatusBarStyle() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(getColor(R.color.bg_second_level_page_color));
        if (!CommonUtils.isNavigationGestureOff(this)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (!CommonUtils.isTaskBarShownForOthers()) {
                    WindowManager.LayoutParams attrs = window.getAttributes();
                    attrs.setFitInsetsTypes(attrs.getFitInsetsTypes() & ~WindowInsets.Type.navigationBars());
                    window.setNavigationBarContrastEnforced(false);
                }
            }
        }
        window.setNavigationBarColor(getColor(R.color.bg_second_level_page_color));
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }
    /**
     * The progress bar, blank view and toolbar are looked up before the network branch because
     * both the load path and the error path change their visibility.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger2.log(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        updateStatusBarStyle();
        setContentView(R.layout.activity_support_nfc_device);
        progressBar = (VProgressBar) findViewById(R.id.common_loading);
        blankView = (VBlankView) findViewById(R.id.blank_view);
        toolbar = (VToolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(3909);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 finish();
            }
        });
        if(NetworkUtils2.isNetworkAvailable(SupportNfcDevicesActivity.this)){
            setupWebView();
            loadH5Page();
        }else{
            showNetworkError();
        }
    }

    /**
     * The web view is destroyed before the activity's own teardown; it is null when the page was
     * never set up.
     */
    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Back first steps through the web view's history; only when goBackToCorrectPage reports
     * nothing was handled does the default behaviour run and close the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null) {
            if (webView.goBackToCorrectPage(-1)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Timers and the web view are resumed on every resume, including the first one, when loading
     * has just started.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.resumeTimers();
            webView.onResume();
        }
    }

    /**
     * Called from loadH5Page after url has been set; it requires the web view to exist already.
     */
    protected void loadUrl() {
        if (!TextUtils.isEmpty(url)) {
            Logger2.log(TAG, "url=" + url);
            webView.loadUrl(url);
        }
    }
}
