/*
 * Shows a settings screen with one switch row per installed messaging app and keeps each switch in
 * step with the relay list held by CastManager. onCreate inflates the layout, runs initViews to
 * find, hide, style and wire the rows, and only then runs syncSwitchStates, which reads the switch
 * fields initViews sets. A switch change reaches its listener, which flips the matching
 * MessageInfo, writes the whole list back, mirrors the flag into UpnpMediaShareUtils, reports an
 * event and refreshes the row's accessibility text.
 */
package com.vivo.upnpserver.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import com.torviria.core.utils.G2CornerUtil;
import com.torviria.widget.components.switches.VLoadingMoveBoolButton;
import com.torviria.widget.components.switches.VMoveBoolButton;
import com.torviria.widget.listitem.VListContent;
import com.vivo.castmodule.common.gson.MessageInfo;
import com.vivo.upnpserver.R;
import com.vivo.upnpserver.report.bean.SwitchStatusPageReportBean;
import com.vivo.upnpserver.utils.CommonUtils;
import com.vivo.upnpserver.utils.ListContentStyles;
import com.vivo.upnpserver.utils.Logger2;
import com.vivo.upnpserver.utils.AccessibilityUtils;
import com.vivo.upnpserver.utils.UpnpMediaShareUtils;

import java.util.List;

import cast.connect.CastManager;
import app.report.EventTracker;

public class MessageRelayActivity extends ToolbarActivity {

    private final String TAG = "MessageRelayActivity";

    /**
     * Taken from the rows in initViews and null before that, which is why each listener's a checks
     * them before forwarding.
     */
    private VLoadingMoveBoolButton qqSwitch;
    private VLoadingMoveBoolButton wechatSwitch;

    /**
     * Row views that own the switches; the listeners also use them to refresh spoken state.
     */
    private VListContent qqContent;
    private VListContent wechatContent;

    /**
     * Listener for the qq row: a forwards to b with the inner button, so both callbacks share one
     * update path.
     */
    private VMoveBoolButton.n_2 qqSwitchListener = new VMoveBoolButton.n_2() {
        @Override
        public void a(boolean isChecked) {
            if (qqSwitch != null) {
                b(qqSwitch.getMoveBoolButton(), isChecked);
            }
        }

        @Override
        public void b(VMoveBoolButton vMoveBoolButton, boolean isChecked) {
            // Only entries with the matching package are changed and other entries pass through
            // untouched. With no match, no flag or preference changes, but the list is still
            // written back and the event is still reported.
            List<MessageInfo> list = CastManager.getInstance().getMessageRelayList2();
            for (MessageInfo messageInfo : list) {
                if (messageInfo.getPackageName().equals("com.tencent.mobileqq")) {
                    Logger2.log(TAG, "set MessageInfo packageName:" + messageInfo.getPackageName() + ", isOpen :" + isChecked);
                    messageInfo.setOpen(isChecked);
                    // Keeps the local preference equal to the flag just set on the list entry, so
                    // both sources agree.
                    UpnpMediaShareUtils.setMessageRelayQqSwitch(MessageRelayActivity.this, isChecked);
                }
            }
            CastManager.getInstance().setMessageRelay2(list);
            // Reports row id "4_1" with "1" for on and "0" for off; the wechat listener sends
            // "4_2" with the same encoding.
            EventTracker.trackSingleEvent("A108|10094", new SwitchStatusPageReportBean("4_1", isChecked ? "1" : "0", getString(R.string.onetouch_title), MessageRelayActivity.class.getSimpleName()));
            // The row, not the inner button, carries the accessibility state, so it is updated to
            // the new value here.
            AccessibilityUtils.setSwitchAccessibility(qqContent, getString(R.string.qq), null, isChecked);
        }
    };

    /**
     * Same flow as the qq listener for the wechat package, except that null list entries are
     * skipped before the package name is read.
     */
    private VMoveBoolButton.n_2 wechatSwitchListener = new VMoveBoolButton.n_2() {
        @Override
        public void a(boolean isChecked) {
            if (wechatSwitch != null) {
                b(wechatSwitch.getMoveBoolButton(), isChecked);
            }
        }

        @Override
        public void b(VMoveBoolButton vMoveBoolButton, boolean isChecked) {
            List<MessageInfo> list = CastManager.getInstance().getMessageRelayList2();
            for (MessageInfo messageInfo : list) {
                if (messageInfo != null) {
                    if (messageInfo.getPackageName().equals("com.tencent.mm")) {
                        Logger2.log(TAG, "set MessageInfo packageName:" + messageInfo.getPackageName() + ", isOpen :" + isChecked);
                        messageInfo.setOpen(isChecked);
                        UpnpMediaShareUtils.setMessageRelayVchatSwitch(MessageRelayActivity.this, isChecked);
                    }
                }
            }
            CastManager.getInstance().setMessageRelay2(list);
            EventTracker.trackSingleEvent("A108|10094", new SwitchStatusPageReportBean("4_2", isChecked ? "1" : "0", getString(R.string.onetouch_title), MessageRelayActivity.class.getSimpleName()));
            AccessibilityUtils.setSwitchAccessibility(wechatContent, getString(R.string.wechat), null, isChecked);
        }
    };

    /**
     * Copies the stored state into the UI and preferences: each non-null entry sets its switch,
     * accessibility text and preference, and entries matching neither package are only logged. It
     * calls methods on qqSwitch and wechatSwitch directly, so it must run after initViews.
     */
    private void syncSwitchStates() {
        // 读 CastManager 的 MessageInfo 再 setChecked
        List<MessageInfo> list = CastManager.getInstance().getMessageRelayList2();
        for (MessageInfo messageInfo : list) {
            if (messageInfo == null) {
                continue;
            }
            Logger2.log(TAG, "get MessageInfo packageName:" + messageInfo.getPackageName() + ", isOpen :" + messageInfo.isOpen());
            if (messageInfo.getPackageName().equals("com.tencent.mobileqq")) {
                qqSwitch.setChecked(messageInfo.isOpen());
                AccessibilityUtils.setSwitchAccessibility(qqContent, getString(R.string.qq), null, qqSwitch.k());
                UpnpMediaShareUtils.setMessageRelayQqSwitch(MessageRelayActivity.this, messageInfo.isOpen());
            } else if (messageInfo.getPackageName().equals("com.tencent.mm")) {
                wechatSwitch.setChecked(messageInfo.isOpen());
                UpnpMediaShareUtils.setMessageRelayVchatSwitch(MessageRelayActivity.this, messageInfo.isOpen());
                AccessibilityUtils.setSwitchAccessibility(wechatContent, getString(R.string.wechat), null, wechatSwitch.k());
            }
        }
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        String title = getResources().getString(R.string.message_push);
        toolbar.setTitle(title);
        toolbar.setNavigationIcon(3909);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.bringToFront();
        setupToolbarBackground(toolbar);
        ScrollView svContent = findViewById(R.id.app_bar_scroll);
        bindToolbarHeight(toolbar, findViewById(R.id.top_empty_layout));
        // Recomputes the title state and divider from the ScrollView on every scroll; the offsets
        // passed to the callback are not used.
        svContent.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int i, int i1, int i2, int i3) {
                 titleHelper.onScroll(svContent, toolbar, null, MessageRelayActivity.this);
                updateTitleDivider(svContent);
            }
        });
        qqContent = findViewById(R.id.inclue_qq);
        wechatContent = findViewById(R.id.inclue_wechat);
        // A missing package hides its row; an installed one shows the app's own icon, clipped to a
        // rounded outline of R.dimen.dp8.
        if (!CommonUtils.isPackageInstalled(MessageRelayActivity.this, "com.tencent.mobileqq")) {
            qqContent.setVisibility(View.GONE);
        } else {
            qqContent.setVisibility(View.VISIBLE);
            qqContent.setIcon(CommonUtils.getAppIcon(MessageRelayActivity.this, "com.tencent.mobileqq"));
            G2CornerUtil.setViewOutLineG2RoundRect(qqContent.getIconView(), this.getResources().getDimensionPixelSize(R.dimen.dp8));
        }
        if (!CommonUtils.isPackageInstalled(MessageRelayActivity.this, "com.tencent.mm")) {
            wechatContent.setVisibility(View.GONE);
        } else {
            wechatContent.setVisibility(View.VISIBLE);
            wechatContent.setIcon(CommonUtils.getAppIcon(MessageRelayActivity.this, "com.tencent.mm"));
            G2CornerUtil.setViewOutLineG2RoundRect(wechatContent.getIconView(), this.getResources().getDimensionPixelSize(R.dimen.dp8));
        }
        // Card style follows which rows are visible: with both installed, qq gets 2 and wechat 4.
        // Otherwise a single row gets 1, and wechatContent gets it whenever the qq package is
        // missing, including when neither is installed.
        if (CommonUtils.isPackageInstalled(MessageRelayActivity.this, "com.tencent.mobileqq") && CommonUtils.isPackageInstalled(MessageRelayActivity.this, "com.tencent.mm")) {
            ListContentStyles.applyCardStyle(qqContent, 2);
            ListContentStyles.applyCardStyle(wechatContent, 4);
        } else {
            if (!CommonUtils.isPackageInstalled(MessageRelayActivity.this, "com.tencent.mobileqq")) {
                ListContentStyles.applyCardStyle(wechatContent, 1);
            } else {
                ListContentStyles.applyCardStyle(qqContent, 1);
            }
        }
        // The cast assumes both rows hold a VLoadingMoveBoolButton; any other switch view type
        // would throw ClassCastException here.
        qqSwitch = (VLoadingMoveBoolButton) qqContent.getSwitchView();
        wechatSwitch = (VLoadingMoveBoolButton) wechatContent.getSwitchView();
        // Tapping anywhere on a row clicks its switch, so the whole row acts as the toggle.
        qqContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qqSwitch.performClick();
            }
        });
        wechatContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wechatSwitch.performClick();
            }
        });
        // The inner buttons are made unfocusable and hidden from accessibility so that focus and
        // spoken state belong to the row, which setSwitchAccessibility updates.
        qqSwitch.getMoveBoolButton().setFocusable(false);
        qqSwitch.getMoveBoolButton().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        wechatSwitch.getMoveBoolButton().setFocusable(false);
        wechatSwitch.getMoveBoolButton().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        qqSwitch.setOnBBKCheckedChangeListener(qqSwitchListener);
        wechatSwitch.setOnBBKCheckedChangeListener(wechatSwitchListener);
        // Removes itself on the first layout pass, so it runs once, then reads the toolbar's
        // measured height to size the top spacer.
        toolbar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                toolbar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int toolbarHeight = toolbar.getMeasuredHeight();
                CommonUtils.setMinimumHeightForScreen(MessageRelayActivity.this, findViewById(R.id.top_empty_layout), toolbarHeight);
            }
        });
    }

    /**
     * The order matters: views must exist before initViews looks them up, and initViews must set
     * the switch fields before syncSwitchStates uses them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_msg_relay);
        initViews();
        syncSwitchStates();
    }
}
