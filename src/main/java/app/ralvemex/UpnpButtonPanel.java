/*
 * Panel layout with one main action view and three image action buttons, built on UpnpBasePanel.
 * Its initViews() styles and wires each control and then adds panelView to the base container. Its
 * onClick() dispatches each id to the matching base hook.
 */
package app.ralvemex;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torviria.core.utils.G2CornerUtil;
import com.vivo.castmodule.R;
import com.vivo.upnpserver.report.bean.ButtonNameReportBean;
import com.vivo.upnpserver.utils.UpnpUtils;
import com.vivo.upnpserver.utils.TextPaintUtil;

import app.report.EventTracker;
import listeners.ResultListener;

/**
 * 菜单弹窗界面显示的父类，封装了公用的按钮和按钮点击事件
 */
public abstract class UpnpButtonPanel extends UpnpBasePanel {


    protected View panelView;
    protected TextView titleView2;
    protected TextView mainActionView;
    protected TextView secondaryTextView;
    protected ImageButton firstActionButton;
    protected ImageButton thirdActionButton;
    protected ImageButton secondActionButton;

    public UpnpButtonPanel(Context context, int type,  ResultListener callback) {
        super(context,type,callback);
    }

    @Override
    void initViews() {
        titleView2=panelView.findViewById(R.id.tv_text);
        titleView2.setTypeface(TextPaintUtil.getDefaultTypeface(60));
        mainActionView =panelView.findViewById(R.id.main_action);
        Drawable drawable=UpnpUtils.loadAnimatedDrawable(context,1060952,2131231259);
        mainActionView.setCompoundDrawablesWithIntrinsicBounds(null,drawable,null,null);
        UpnpUtils.setViewNightMode(mainActionView, 0);
        G2CornerUtil.setViewOutLineG2RoundRect(mainActionView,UpnpUtils.getFilletRadius(context));
        firstActionButton =panelView.findViewById(R.id.first_action);
        UpnpUtils.setViewNightMode(firstActionButton, 0);
        thirdActionButton =panelView.findViewById(R.id.third_action);
        UpnpUtils.showImageWithAnimation(thirdActionButton, 1073364,2131231675);
        UpnpUtils.setViewNightMode(thirdActionButton, 0);
        secondActionButton =panelView.findViewById(R.id.second_action);
        UpnpUtils.showImageWithAnimation(secondActionButton, 1073365,2131231442);
        UpnpUtils.setViewNightMode(secondActionButton, 0);
        mainActionView.setOnClickListener(this);

        firstActionButton.setOnClickListener(this);
        thirdActionButton.setOnClickListener(this);
        secondActionButton.setOnClickListener(this);

        // The content is added last, after all the controls are configured, which lets the base
        // class then look up the floating-ball row in the container.
        container.addView(panelView);
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first and acts only on the primary button id, so it does not clash
        // with the ids dispatched below.
        super.onClick(v);
        int viewId = v.getId();
        if (viewId == R.id.first_action) {
            onFirstActionClick();
        } else if (viewId == R.id.second_action) {
            onSecondActionClick();
        } else if (viewId == R.id.third_action) {
            onThirdActionClick();
        } else if (viewId == R.id.main_action) {
            onMainActionClick();
            // Only the main action sends a button report here ("0"); the three image actions leave
            // reporting to their hooks.
            EventTracker.trackSingleEvent("A108|10011",
                    new ButtonNameReportBean("0"));
        }
    }

}
