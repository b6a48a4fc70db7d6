/*
 * Hosts MoreSettingsFragment under a toolbar and links the fragment's list to the toolbar title
 * and to a custom scrollbar. onCreate calls finish when the launching uid is 10000 or more and its
 * package passes none of the SHA-1, MD5 or SHA-256 signature checks; it then inflates the layout,
 * registers a system-settings observer, places the fragment and sets up the toolbar. onResume
 * shows the privacy dialog while network access is not ready and, when the fragment's list is a
 * VRecyclerView, builds the scrollbar and wires layout and nested-scroll callbacks. Title clicks
 * go to the fragment through TitleClickCallback, and onDestroy unregisters the observer.
 */
package com.vivo.upnpserver.activity;

import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.widget.VToolBarTitleCallBack;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.torviria.widget.recyclerview.VRecyclerView;
import com.torviria.widget.scrollbar.f_2;
import com.vivo.springkit.nestedScroll.NestedScrollLayout;
import com.vivo.upnpserver.R;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.fragment.MoreSettingsFragment;
import com.vivo.upnpserver.utils.ActivityLauncher;
import com.vivo.upnpserver.utils.CommonUtils;
import com.vivo.upnpserver.utils.FlavorDialogUtils;
import com.vivo.upnpserver.utils.Logger2;
import com.vivo.upnpserver.utils.NetworkUtils2;
import com.vivo.upnpserver.utils.SignatureUtils;
import com.vivo.upnpserver.utils.WindowUtils;


import callback.ClickAction;
import callback.PermissionCallback;

import nestedscroll.NestedScrollListener;

import report.ReportManager2;

import title.TitleScrollHelper;

public class MoreActivity extends ToolbarActivity {
    private static final String TAG = "MoreActivity";

    /**
     * Created in onCreate; its list view can be null or of another type, so every reader checks
     * both before casting.
     */
    private MoreSettingsFragment settingsFragment;
    private VRecyclerView recyclerView;
    private NestedScrollLayout scrollLayout;
    /**
     * Assigned to the fragment at the end of onCreate; the title click checks it for null before
     * forwarding.
     */
    private TitleClickCallback settingsCallback;
    /**
     * Shared by the nested-scroll, list-scroll and onResume paths, so all of them update the
     * toolbar title the same way.
     */
    private TitleScrollHelper scrollHelper = new TitleScrollHelper();
    private f_2 createScrollbar(final RecyclerView recyclerView) {
        return new com.torviria.widget.scrollbar.g_2(recyclerView).d(0, 0, 0, 0).g().a();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so the dialog returns each time the screen comes back while
        // network access is still not ready.
        if (!CommonUtils.isNetworkReady(this)) {
            showDisclaimer();
        }
        ReportManager2.activityEndTime = System.currentTimeMillis();
        // When the list is missing or is not a VRecyclerView, the scrollbar, listeners and initial
        // title update are all skipped.
        if (settingsFragment.getListView() != null) {
            if (settingsFragment.getListView() instanceof VRecyclerView) {
                recyclerView = (VRecyclerView) settingsFragment.getListView();
                recyclerView.setVerticalScrollBarEnabled(false);
                NestedScrollLayout nestedLayout = findViewById(R.id.app_scroll_layout);
                f_2 thisScrollbar = createScrollbar(recyclerView);
                thisScrollbar.g0(true);
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        thisScrollbar.h0(true);
                    }
                });
                // 监听 recyclerView 宽度或右边界的变化
                recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        // Fires when the width or the right edge changes. Example: left 0 and
                        // right 1080 becoming 100 and 1180 keeps the width at 1080 but moves the
                        // right edge, so it still fires.
                        if (right - left != oldRight - oldLeft || oldRight != right) {
                            thisScrollbar.J();
                        }
                    }
                });
                // Only translation changes and scroll changes act; translation goes to the
                // scrollbar and scroll changes recompute the title state.
                nestedLayout.setNestedListener(new NestedScrollListener() {
                    @Override
                    public void onScrollStart() {

                    }

                    @Override
                    public void onTranslationChange(float v) {
                        thisScrollbar.K(v);
                    }

                    @Override
                    public void onScrollEnd() {

                    }

                    @Override
                    public void onFlingEnd() {

                    }

                    @Override
                    public void onScrollChange(View scrollView, int scrollX, int scrollY, int oldSX, int oldSY){
                        scrollHelper.updateTitleState(recyclerView, toolbar,null, MoreActivity.this);
                    }
                });
                // Sets the title state once right away so it matches the list before any scroll
                // happens.
                scrollHelper.updateTitleState(recyclerView, toolbar, null, this);
            }
        }

    }

    /**
     * Watches the system setting registered in onCreate; on each change it logs the launcher task
     * bar state and recomputes the status bar style. Its Handler is bound to the thread that
     * builds the activity.
     */
    private ContentObserver taskBarObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Logger2.log(TAG, "getLauncherTaskBarShow: " + CommonUtils.getLauncherTaskBarShow());
            updateStatusBarStyle();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // WindowUtils.release is only called on foldable devices.
        if (CommonUtils.isFoldableDevice()) {
            WindowUtils.release(this);
        }
        // Matches the registration in onCreate, so the observer does not outlive the activity.
        getContentResolver().unregisterContentObserver(taskBarObserver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (CommonUtils.getLaunchedFromUidReflect(this) >= 10000) {
            if (!SignatureUtils.checkSha1Signature(CommonUtils.getLaunchedFromPackage(this), this) &&
                    !SignatureUtils.checkMd5Signature(CommonUtils.getLaunchedFromPackage(this), this) &&
                    !SignatureUtils.checkSha256Signature(CommonUtils.getLaunchedFromPackage(this), this)) {
                Logger2.log(TAG, "no allow launch activity");
                finish();
            }
        }
        setContentView(R.layout.settings_activity);
        settingsFragment = new MoreSettingsFragment();
        // Only this one setting is observed, and changes to URIs under it are not delivered
        // because of the false argument.
        getContentResolver().registerContentObserver(Settings.System.getUriFor("pref_task_bar_show_for_others"), false, taskBarObserver);
        getSupportFragmentManager()
                .l()
                .p(R.id.settings_container, settingsFragment)
                .h();
        // Runs after the fragment is placed so the delayed runnable in initToolbar can reach it;
        // settingsCallback is set only after this.
        initToolbar();
        settingsCallback = settingsFragment;
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.mtoolbar);
        String title = getResources().getString(R.string.more_settings);
        toolbar.setTitle(title);
        toolbar.setNavigationIcon(3909);
        toolbar.bringToFront();
        setupToolbarBackground(toolbar);
        scrollLayout = findViewById(R.id.app_scroll_layout);
        toolbar.setFitSystemHeightByWindowInsets(true);
        // Each height change sets scrollLayout's top padding to the second value passed in, posted
        // onto scrollLayout's queue instead of being applied inside the callback.
        toolbar.n(new VToolBarTitleCallBack() {
            @Override
            public void callbackVToolbarHeightChange(int i, int i1) {
                scrollLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollLayout.setPadding(0, i1, 0, 0);
                    }
                });
            }
        }, true);
        // The fragment's list may not exist yet during onCreate, so the scroll listener is
        // attached 100 ms later; if the list is still missing then, no listener is added.
        if(CommonUtils.isScrollTitleSupported()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(settingsFragment.getListView() != null) {
                        if (settingsFragment.getListView() instanceof VRecyclerView) {
                            recyclerView = (VRecyclerView) settingsFragment.getListView();
                            recyclerView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                                @Override
                                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                                    scrollHelper.updateTitleState(recyclerView, toolbar, null, MoreActivity.this);
                                    // The divider shows when the list is pulled upward or scrolled
                                    // past its top padding. Example: with paddingTop 40, a
                                    // scrolledDy of -30 is greater than -40, so it shows.
                                    toolbar.setTitleDividerVisibility(recyclerView.getTranslationY() < 0.0f || recyclerView.getScrolledDy() > -recyclerView.getPaddingTop());
                                }
                            });
                        }
                    }
                }
            }, 100);
            // Title clicks are forwarded only when scroll titles are supported, because the
            // listener is set inside that branch.
            toolbar.setOnTitleClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(settingsCallback != null) {
                        settingsCallback.onTitleClick();
                    }
                }
            });
        }
        ViewCompat.B0(findViewById(R.id.more_activity_container), (v, insets) -> applyWindowInsets(v, insets));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Applies bottom padding from the insets only when gesture navigation is off, and always
     * returns the same insets object.
     */
    private WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets) {
        if(CommonUtils.isNavigationGestureOff(this)) {
            v.setPadding(0, 0, 0, insets.f(WindowInsetsCompat.Type.c()).d);
        }
        return insets;
    }

    /**
     * If the user allows, network access is marked, network utilities are set up and switch status
     * is reported. If the user refuses, the screen finishes, and the extra action opens
     * DisClaimerActivity.
     */
    private void showDisclaimer() {
        FlavorDialogUtils.showPrivacyComplianceDialog(this,
                new PermissionCallback() {
                    @Override
                    public void onAllowed() {
                        CommonUtils.markNewNetworkAccess(MoreActivity.this);
                        NetworkUtils2.init(MoreActivity.this);
                        UpnpApplication.getInstance().reportSwitchStatus();
                    }

                    @Override
                    public void onRefused() {
                        Logger2.log(TAG, "negativeClick finish");
                        finish();
                    }
                },
                new ClickAction() {
                    @Override
                    public void onClick() {
                        Intent intent = new Intent(MoreActivity.this, DisClaimerActivity.class);
                        ActivityLauncher.startActivityWithIntent(MoreActivity.this, intent);
                    }
                }
        );
    }

    /**
     * Reports the screen's show time under "2" each time the activity stops.
     */
    @Override
    protected void onStop() {
        super.onStop();
        ReportManager2.reportActivityShowTime("2");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Implemented by MoreSettingsFragment, which onCreate stores in settingsCallback so the
     * toolbar can pass title clicks to it.
     */
    public interface TitleClickCallback{
        void onTitleClick();
    }
}
