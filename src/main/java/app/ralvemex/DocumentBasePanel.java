/*
 * Extends the cast panel with a document path line and a storage-permission button. initViews runs
 * the parent setup first, then looks up these extra views in the layout chosen by the overridden
 * createPanelView. It hands the path view to the shared DocumentPushBiz and makes every child of
 * the second row the row's height. Tapping the permission button dismisses the history panel,
 * requests permission, and reopens notes shortly after the callback that does so.
 */
package app.ralvemex;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torviria.core.utils.G2CornerUtil;
import com.vivo.castmodule.R;
import com.vivo.upnpserver.activity.StoragePermissionActivity;
import com.vivo.upnpserver.report.bean.ButtonNameReportBean;
import com.vivo.upnpserver.utils.CommonUtils;
import com.vivo.upnpserver.utils.UpnpUtils;
import com.vivo.upnpserver.utils.Logger2;
import com.vivo.upnpserver.utils.PushStatusMarkUtils;

import app.report.EventTracker;
import history.HistoryManager;
import listeners.PlaybackListener;
import listeners.ResultListener;

public abstract class DocumentBasePanel extends CastPanel {
    /**
     * Wired only when the layout contains it; tapping it opens the permission flow.
     */
    protected TextView storagePermissionButton;
    /**
     * Given to castManager, which writes the document name into it.
     */
    protected TextView pathTextView;

    public DocumentBasePanel(Context context, int type,
                             String path, ResultListener listener) {
        super(context, type, path, listener);
    }

    @Override
    void initViews() {
        // Must run first. It inflates panelView and assigns castManager, and both are used below.
        super.initViews();

        pathTextView = panelView.findViewById(R.id.path_text_tv);

        storagePermissionButton = panelView.findViewById(R.id.storage_permission_tv);
        if (storagePermissionButton != null) {
            Drawable storagePermissionIcon = UpnpUtils.loadAnimatedDrawable(context,
                    1073747, R.drawable.vivo_upnp_server_pop_icon_setting_push_default);
            storagePermissionButton.setCompoundDrawablesWithIntrinsicBounds(null, storagePermissionIcon, null, null);
            CommonUtils.setViewNightMode(storagePermissionButton, 0);
            G2CornerUtil.setViewOutLineG2RoundRect(storagePermissionButton, CommonUtils.getFilletRadius(context));
            storagePermissionButton.setOnClickListener(this);
        }

        // Called even when the layout has no path view. In that case a null is passed on.
        castManager.setDocumentNameView(pathTextView);

        final LinearLayout linearLayout2 = panelView.findViewById(R.id.panel_view_linear2);
        if (linearLayout2 != null) {
            linearLayout2.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removes itself first, as in the parent, so that setting the heights does not
                    // run it again.
                    linearLayout2.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // Give every child the measured height of the row.
                    int linearLayoutHeight = linearLayout2.getMeasuredHeight();
                    for (int i = 0; i < linearLayout2.getChildCount(); i++) {
                        View child = linearLayout2.getChildAt(i);
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) child.getLayoutParams();
                        layoutParams.height = linearLayoutHeight;
                        child.setLayoutParams(layoutParams);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Parent ids are handled first, and only the permission button is added here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.storage_permission_tv:
                showStoragePermissionDialog();
                break;
            default:
                break;
        }
    }

    @Override
    protected void createPanelView() {
        if (CommonUtils.isRemoteOnSupported()) {
            if (CommonUtils.isTabletDevice()) {
                panelView = LayoutInflater.from(context).inflate(R.layout.vivo_upnp_server_panel_view_pathtext, null);
            } else {
                panelView = LayoutInflater.from(context).inflate(CommonUtils.isSpecialMode(deviceType) ?
                        R.layout.vivo_upnp_server_panel_view_pathtext_full : R.layout.vivo_upnp_server_panel_view_pathtext, null);
            }
        } else {
            if (CommonUtils.isTabletDevice()) {
                panelView = LayoutInflater.from(context).inflate(R.layout.vivo_upnp_server_panel_view_path, null);
            } else {
                panelView = LayoutInflater.from(context).inflate(CommonUtils.isSpecialMode(deviceType) ?
                        R.layout.vivo_upnp_server_panel_view_path_full : R.layout.vivo_upnp_server_panel_view_path, null);
            }
        }
    }

    /**
     * The tap is tracked, and the history panel is dismissed before the permission request starts.
     */
    public void showStoragePermissionDialog() {
        EventTracker.trackSingleEvent("A108|10011",
                new ButtonNameReportBean("3"));
        HistoryManager.getInstance(context).dismiss();
        PushStatusMarkUtils.changeFloatingBallStatus(false, 4);
        // Of the three callbacks, only onPause acts. It posts castManager.openNotes2 300 ms later
        // on a Handler tied to the calling thread's looper.
        StoragePermissionActivity.requestPermission(context, new PlaybackListener() {
            @Override
            public void onStart() {
                Logger2.log("UpnpDocumentBasePanel", "onPermissionRejected");
            }

            @Override
            public void onPause() {
                Logger2.log("UpnpDocumentBasePanel", "onPermissionGranted");
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        castManager.openNotes2();
                    }
                }, 300L);
            }

            @Override
            public void onStop() {
                Logger2.log("UpnpDocumentBasePanel", "onPermissionRemind");
            }
        });
    }
}
