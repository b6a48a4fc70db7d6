/*
 * Shows a statement page bundled as an asset in a WebView nested in a ScrollView, with toolbar
 * title scroll handling and bottom inset padding. onCreate runs setupViews, then reads the int
 * extra "disclaimer_source" and registers a receiver for ACTION_CLOSE_SYSTEM_DIALOGS. The source
 * decides the behaviour: sources 1 and 3 close on the Home or Recents key, and any source except 2
 * re-shows the privacy compliance dialog on finish while privacy is not agreed. WebView pause and
 * resume follow the activity, and the back key walks the WebView history first.
 */
package com.vivo.upnpserver.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ScrollView;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import b0.c_2;

import com.torviria.widget.toolbar.VToolbar;
import com.vivo.castmodule.common.VivoNightModeUtils;
import com.vivo.upnpserver.R;
import com.vivo.upnpserver.utils.AppConstants;
import com.vivo.upnpserver.utils.AssetUtils;
import com.vivo.upnpserver.utils.CommonUtils;
import com.vivo.upnpserver.utils.FlavorDialogUtils;
import com.vivo.upnpserver.utils.Logger2;

public class DisClaimerActivity extends ToolbarActivity {
    /**
     * 0 when the extra is missing or unreadable; 1 and 3 close on Home or Recents; 2 stops finish
     * from re-showing the privacy dialog.
     */
    private int source;
    private WebView webView;
    /**
     * Static, so it holds the URL last built by any instance.
     */
    private static String pageUrl = "";
    private static String assetFileName = "privacy_statement.html";

    private void setupViews() {
        toolbar = (VToolbar) findViewById(2131296702);
        toolbar.setNavigationIcon(3909);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.bringToFront();
        setupToolbarBackground(toolbar);

        getWindow().setNavigationBarColor(getColor(R.color.disclaimer_main_bg_color));
        webView = findViewById(R.id.webView);
        webView.setBackgroundColor(Color.TRANSPARENT);
        //去掉webview滑动默认的阴影
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        Logger2.debug("DisClaimerActivity", "night mode status:" + VivoNightModeUtils.isNightMode(this));
        String url = "file:///android_asset/" + AssetUtils.getAssetPath(this, assetFileName);
        pageUrl = url;
        webView.loadUrl(url);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        ScrollView scrollView = findViewById(R.id.svWebView);
        // Pads get wider horizontal padding (upnp_dimen_99) than other devices (upnp_dimen_46);
        // vertical padding stays 0.
        if (CommonUtils.isPad()) {
            scrollView.setPadding(getResources().getDimensionPixelOffset(R.dimen.upnp_dimen_99), 0, getResources().getDimensionPixelOffset(R.dimen.upnp_dimen_99), 0);
        } else {
            scrollView.setPadding(getResources().getDimensionPixelOffset(R.dimen.upnp_dimen_46), 0, getResources().getDimensionPixelOffset(R.dimen.upnp_dimen_46), 0);
        }
        bindToolbarHeight(toolbar, scrollView);
        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // On every scroll, the title helper and the divider are updated from the
                // ScrollView position.
                titleHelper.onScroll(scrollView, toolbar, null, DisClaimerActivity.this);
                updateTitleDivider(scrollView);
            }
        });
        // A tap on the title scrolls to the top only when this option is enabled.
        if (CommonUtils.isTitleClickScrollEnabled()) {
            toolbar.setOnTitleClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (scrollView != null) {
                        scrollView.smoothScrollTo(0, 0);
                    }
                }
            });
        }
        // When shouldApplyNavigationInset allows it, only the bottom padding of the root view is
        // replaced; start, top and end padding are kept, and the insets are returned unchanged.
        ViewCompat.B0(findViewById(2131297177), (v, insets) -> {
            if (CommonUtils.shouldApplyNavigationInset(DisClaimerActivity.this)) {
                final c_2 systemBarsInsets = insets.f(WindowInsetsCompat.Type.c());
                v.setPadding(
                        v.getPaddingStart(),
                        v.getPaddingTop(),
                        v.getPaddingEnd(),
                        systemBarsInsets.d);
            }
            return insets;
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_statement);
        setupViews();
        try {
            // Read after setupViews; source stays 0 if the extra is absent or reading it throws.
            source = getIntent().getIntExtra("disclaimer_source", 0);
        } catch (Exception e) {
            Logger2.e("DisClaimerActivity", "onCreate getExtra e : " + e);
        }

        Logger2.e("DisClaimerActivity", "onCreate  mSource: " + source);
        // 监听Home键是否点击或者Recent键(多任务键)是否点击
        IntentFilter recevierFilter = new IntentFilter(
                Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Android 14 and later take an explicit export flag; RECEIVER_NOT_EXPORTED keeps other
        // apps from sending to this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            registerReceiver(homeKeyReceiver2, recevierFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(homeKeyReceiver2, recevierFilter);
        }
    }

    @Override
    public void finish() {
        Logger2.debug("DisClaimerActivity", "finish");
        super.finish();
        if (!CommonUtils.isPrivacyAgreed(this) && source != 2) {
            FlavorDialogUtils.showPrivacyComplianceDialogAgain();
        }

        overridePendingTransition(AppConstants.ACTIVITY_CLOSE_ENTER_ANIM, AppConstants.ACTIVITY_CLOSE_EXIT_ANIM);
        webView.destroy();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(homeKeyReceiver2);
        if (!CommonUtils.isPad()) {
            webView.destroy();
        }
    }

    /**
     * Example: source 3 and the Home key sends reason "homekey", so source becomes 0 and finish
     * runs; because 0 is not 2, the privacy dialog shows again if privacy is not agreed. With
     * source 2 the broadcast is ignored.
     */
    private BroadcastReceiver homeKeyReceiver2 = new BroadcastReceiver() {
        final String extraKey = "reason";
        final String recentAppsReason = "recentapps";
        final String homeKeyReason = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                String reason = intent.getStringExtra(extraKey);
                if (homeKeyReason.equals(reason) || recentAppsReason.equals(reason)) {
                    if (source == 1
                            || source == 3) {
                        source = 0;
                        finish();
                    }
                }
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the previous WebView page while there is one, and only then falls through
        // to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // WebView pause and resume follow the activity lifecycle.
        webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }
}
