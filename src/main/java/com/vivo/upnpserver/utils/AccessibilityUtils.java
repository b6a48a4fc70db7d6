/*
 * Static helpers that change how views are described to screen readers and that send spoken
 * announcements and hover events. Most of them first call isAccessibilityEnabled and return
 * without touching the view when it is false. That check counts as on either the system
 * accessibility manager with touch exploration, or a listed screen-reader package among the
 * enabled services. Delegates installed here run each time a node is built for the view.
 * announceItemText gathers a holder's texts and hands them to sendAnnouncement, which routes the
 * event through the view's parent or the current activity's decor view.
 */
package com.vivo.upnpserver.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.Switch;

import androidx.core.view.ViewCompat;

import com.torviria.widget.vgearseekbar.VProgressSeekbarCompat;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.bean.ViewHolder;

import j0.o_2;

import java.lang.reflect.Method;

public class AccessibilityUtils {

    // 让 View 作为按钮
    public static void makeButtonAccessible(View view) {
        // The check happens only at call time, so a view set up while accessibility was off keeps
        // its default node until this is called again.
        if (view == null || !isAccessibilityEnabled()) return;

        // The anonymous subclass of androidx.core.view.a_2 runs its override every time the node
        // is initialised, after the superclass has filled in the defaults.
        ViewCompat.o0(view, new androidx.core.view.a_2() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, o_2 info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                // The fully qualified name of android.widget.Button is passed to the node,
                // followed by true and the o_2.a_2.i constant.
                info.V(Button.class.getName());
                info.W(true);
                info.b(o_2.a_2.i);
            }
        });
    }

    public static void announceItemText(ViewHolder holder) {
        if (holder == null) return;

        // Title, subtitle and detail are each followed by one space and null views are skipped,
        // e.g. title "Living room" and badge "On" alone give "Living room On"; a title alone gives
        // "Living room " with a trailing space.
        StringBuilder builder = new StringBuilder();
        if (holder.getTitle() != null) {
            builder.append(holder.getTitle().getText()).append(" ");
        }

        if (holder.getSubtitle() != null) {
            builder.append(holder.getSubtitle().getText()).append(" ");
        }

        if (holder.getDetail() != null) {
            builder.append(holder.getDetail().getText()).append(" ");
        }

        if (holder.getBadge() != null) {
            builder.append(holder.getBadge().getText());
        }

        // The title view is the event source; when it is null, sendAnnouncement takes its
        // decor-view branch instead of the parent branch.
        sendAnnouncement(holder.getTitle(), builder.toString());
    }

    public static void fixSeekbarAccessibility(VProgressSeekbarCompat seekbar) {
        if (seekbar == null || !isAccessibilityEnabled()) return;

        // Uses the platform delegate directly, which replaces whatever delegate the seekbar had.
        seekbar.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);

                // setStateDescription exists only from API 30, so it is looked up by reflection
                // there and given an empty string; any failure is logged and the steps below still
                // run.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    try {
                        Method method = info.getClass().getDeclaredMethod("setStateDescription", CharSequence.class);
                        method.setAccessible(true);
                        method.invoke(info, "");
                    } catch (Exception e) {
                        LogUtils2.error("TalkBackUtils", "setStateDescription: " + e.toString());
                    }
                }

                // With no range info and an empty class name, the node carries no progress range
                // or widget type for the reader to speak.
                info.setRangeInfo(null);
                info.setClassName("");
            }
        });
    }

    public static boolean isAccessibilityEnabled() {
        AccessibilityManager am = (AccessibilityManager) UpnpApplication.getInstance()
                .getSystemService(Context.ACCESSIBILITY_SERVICE);

        // Touch exploration must be on as well, so an enabled manager alone does not count;
        // third-party readers are caught by the check on the next line.
        boolean accessibilityEnabled = am != null && am.isEnabled() && am.isTouchExplorationEnabled();
        // Both checks run on every call, reading the system service and two secure settings each
        // time.
        boolean screenReaderActive = isScreenReaderActive(UpnpApplication.getInstance().getApplicationContext());

        return accessibilityEnabled || screenReaderActive;
    }

    public static boolean isScreenReaderActive(Context context) {
        try {
            ContentResolver contentResolver = context.getContentResolver();

            // 获取系统当前开启的无障碍服务列表
            String enabledAccessibilityServices = Settings.Secure.getString(
                    contentResolver,
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES
            );

            // 获取第三方屏幕朗读列表，多个包名用冒号分隔
            String screenReadPackages = Settings.Secure.getString(
                    contentResolver, "third_srceen_read_packages"
            );

            // If either setting is missing or empty there is nothing to match, so the result is
            // false.
            if (TextUtils.isEmpty(screenReadPackages) || TextUtils.isEmpty(enabledAccessibilityServices)) {
                return false;
            }

            // Matching is plain substring containment, e.g. list "a.reader:b.reader" against
            // enabled services "b.reader/.ReaderService" returns true on the second entry.
            String[] packages = screenReadPackages.split(":");
            for (String pkg : packages) {
                if (enabledAccessibilityServices.contains(pkg)) {
                    return true;
                }
            }
        } catch (Exception e) {
            LogUtils2.error("TalkBackUtils", e.toString());
        }
        return false;
    }

    private static void sendFocusEvent(View view) {
        // The hover-enter event is sent from the view itself; requestFocus calls this after its
        // fixed delay.
        view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
    }

    private static void sendFocusEventDelayed(View view) {
        // Same event as sendFocusEvent; requestFocusDelayed calls this after the caller's delay.
        view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
    }

    // 设置一个 View 为按钮，并添加操作说明（用于 TalkBack 朗读）
    public static void setLabeledButton(View view) {
        if (view == null || !isAccessibilityEnabled()) return;

        // Same shape as makeButtonAccessible, but it also passes a string loaded through
        // ResourceUtils and passes a single space instead of the Button class name.
        ViewCompat.o0(view, new androidx.core.view.a_2() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, o_2 info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.q0(ResourceUtils.getString(2131755926));
                info.V(" ");
                info.W(true);
                info.b(o_2.a_2.i);
            }
        });
    }

    // 发送无障碍播报通知
    public static void sendAnnouncement(View view, String message) {
        try {
            // A new announcement event is obtained on every call.
            AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);

            // An attached view gets the full event (package, class, source and text), which is
            // handed up through its parent toward the accessibility system.
            if (view != null && view.getParent() != null) {
                event.setPackageName(view.getContext().getPackageName());
                event.setClassName(view.getClass().getName());
                event.setSource(view);
                event.getText().add(message);
                view.getParent().requestSendAccessibilityEvent(view, event);
            } else {
                // Without a parent it falls back to the current activity's decor view; with no
                // current activity it returns without sending.
                Activity activity = UpnpApplication.getInstance().getCurrentActivityInstance();
                View rootView = activity != null ? activity.getWindow().getDecorView() : null;

                if (rootView == null || !(rootView instanceof ViewParent)) {
                    return;
                }

                event.setPackageName(rootView.getContext().getPackageName());
                event.getText().add(message);

                if (view != null) {
                    ((ViewParent) rootView).requestSendAccessibilityEvent(view, event);
                }
            }
        } catch (Exception e) {
            // Only the exception message is logged and the exception goes no further.
            LogUtils2.error("TalkBackUtils", " e = " + e.getMessage());
        }
    }

    // 延迟100ms发送悬停进入事件
    public static void requestFocus(View view) {
        if (view != null && isAccessibilityEnabled()) {
            // Accessibility is checked now, but the event goes out 100 ms later through the view's
            // message queue, whatever the setting is by then.
            view.postDelayed(() -> sendFocusEvent(view), 100);
        }
    }

    // 按指定延迟发送悬停进入事件
    public static void requestFocusDelayed(View view, long delayMillis) {
        if (view != null && isAccessibilityEnabled()) {
            // Same as requestFocus except that the caller chooses the delay.
            view.postDelayed(() -> sendFocusEventDelayed(view), delayMillis);
        }
    }

    // 设置开关状态的无障碍属性
    public static void setSwitchAccessibility(View view, final String label, final String description, final boolean isChecked) {
        if (view == null || !isAccessibilityEnabled()) return;

        ViewCompat.o0(view, new androidx.core.view.a_2() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, o_2 info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                StringBuilder contentDescription = new StringBuilder();
                // Label and description are joined by a bare dot, e.g. "Wi-Fi" and "Visible" give
                // "Wi-Fi.Visible"; an empty description leaves just the label, and a null label
                // appends "null".
                contentDescription.append(label);
                if (!TextUtils.isEmpty(description)) {
                    contentDescription.append(".").append(description);
                }
                // The joined text, the Switch class name, true and isChecked are passed to the
                // node in that order.
                info.Z(contentDescription.toString());
                info.V(Switch.class.getName());
                info.T(true);
                info.U(isChecked);
            }

            @Override
            public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
                super.onInitializeAccessibilityEvent(host, event);
                // isChecked is captured when the delegate is created, so events keep reporting
                // that value until this method is called again with a new one.
                event.setChecked(isChecked);
            }
        });
    }


    // 设置无障碍描述
    public static void setDescription(View view, String description) {
        // An empty description or accessibility being off leaves any existing content description
        // unchanged.
        if (view == null || TextUtils.isEmpty(description) || !isAccessibilityEnabled()) return;
        view.setContentDescription(description);
    }

    // 为 View 添加点击操作的无障碍描述
    public static void addClickAction(View view, final String label) {
        if (view == null || !isAccessibilityEnabled()) return;

        ViewCompat.o0(view, new androidx.core.view.a_2() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, o_2 info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                // The label is paired with the platform click action id; a null or empty label
                // adds no action.
                if (!TextUtils.isEmpty(label)) {
                    info.b(new o_2.a_2(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK.getId(), label));
                }
            }
        });
    }

    // 设置控件是否对无障碍可见
    public static void setAccessibilityImportant(View view, boolean important) {
        // Unlike the other setters, there is no null or accessibility check here; the YES or NO
        // constant is passed straight to ViewCompat.y0.
        int importance = important ? ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_YES : ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO;
        ViewCompat.y0(view, importance);
    }
}
