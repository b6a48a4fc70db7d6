/*
 * Screen listing entries built from string resources, with a list that scrolls under the toolbar.
 * onCreate sets the layout and then initViews, which wires the toolbar, a touch-blocking header, a
 * top padding equal to the toolbar height, a scroll listener, a blank footer and the adapter. When
 * the adapter reports a clicked phone number, it is stored in mPhoneNumber and dialNumber opens
 * the dialer prefilled with it, then clears the field.
 */
package com.vivo.upnpserver.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.vivo.upnpserver.R;
import com.vivo.upnpserver.bean.ResourceInfo;
import com.vivo.upnpserver.utils.CommonUtils;
import com.vivo.upnpserver.utils.WindowUtils;

import java.util.ArrayList;
import java.util.List;

import ui.adapter.MediaListAdapter;

import scroll.ScrollViewHelper;

public class WirelessOpenMethodActivity extends ToolbarActivity {

    private ListView mListView;
    private MediaListAdapter mMediaListAdapter;
    private ScrollViewHelper mScrollViewHelper;
    /**
     * Holds the number from the latest click only until dialNumber consumes it; it is null between
     * clicks.
     */
    private String mPhoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, whose findViewById calls would otherwise return
        // null.
        setContentView(2131492929);

        initViews();
    }

    /**
     * Builds 21 entries in display order, all with the same image resource and a title plus one to
     * three further strings; ResourceInfo overloads take two, three or four strings.
     */
    private List<ResourceInfo> getOpenMethodItems() {
        List<ResourceInfo> items = new ArrayList<>();
        items.add(new ResourceInfo(2131231743, getString(2131756276),
                getString(2131756277), getString(2131756279), getString(2131756278)));
        items.add(new ResourceInfo(2131231743, getString(2131756292),
                getString(2131756293), getString(2131756295), getString(2131756294)));
        items.add(new ResourceInfo(2131231743, getString(2131756257),
                getString(2131756258), getString(2131756259)));
        items.add(new ResourceInfo(2131231743, getString(2131756299),
                getString(2131756300), getString(2131756301)));
        items.add(new ResourceInfo(2131231743, getString(2131756267),
                getString(2131756268), getString(2131756269)));
        items.add(new ResourceInfo(2131231743, getString(2131756245),
                getString(2131756246), getString(2131756247)));
        items.add(new ResourceInfo(2131231743, getString(2131756270),
                getString(2131756271), getString(2131756272)));
        items.add(new ResourceInfo(2131231743, getString(2131756296),
                getString(2131756297), getString(2131756298)));
        items.add(new ResourceInfo(2131231743, getString(2131756286),
                getString(2131756287), getString(2131756288)));
        items.add(new ResourceInfo(2131231743, getString(2131756254),
                getString(2131756255), getString(2131756256)));
        items.add(new ResourceInfo(2131231743, getString(2131756237),
                getString(2131756238), getString(2131756239)));
        items.add(new ResourceInfo(2131231743, getString(2131756273),
                getString(2131756274), getString(2131756275)));
        items.add(new ResourceInfo(2131231743, getString(2131756289),
                getString(2131756290), getString(2131756291)));
        items.add(new ResourceInfo(2131231743, getString(2131756248),
                getString(2131756249)));
        items.add(new ResourceInfo(2131231743, getString(2131756306),
                getString(2131756307)));
        items.add(new ResourceInfo(2131231743, getString(2131756283),
                getString(2131756284), getString(2131756285)));
        items.add(new ResourceInfo(2131231743, getString(2131756260),
                getString(2131756261), getString(2131756263), getString(2131756262)));
        // On tablets the second string of this entry comes from a different resource.
        items.add(new ResourceInfo(2131231743, getString(2131756302),
                CommonUtils.isTabletDevice() ? getString(2131755751) : getString(2131756303), getString(2131756305), getString(2131756304)));
        items.add(new ResourceInfo(2131231743, getString(2131756234),
                getString(2131756235), getString(2131756236)));
        items.add(new ResourceInfo(2131231743, getString(2131756240),
                getString(2131756241), getString(2131756242)));
        items.add(new ResourceInfo(2131231743, getString(2131756309),
                getString(2131756310), getString(2131756312), getString(2131756311)));
        return items;
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        String title = getResources().getString(2131756280);
        toolbar.setTitle(title);
        toolbar.setNavigationIcon(3909);
        toolbar.setNavigationOnClickListener(v -> finish());
        // Tapping the title scrolls the list back to its first row.
        toolbar.setOnTitleClickListener(v -> mListView.smoothScrollToPosition(0));
        mScrollViewHelper = new ScrollViewHelper();
        // Keeps the toolbar drawn above the list, which scrolls underneath it.
        toolbar.bringToFront();
        setupToolbarBackground(toolbar);
        mListView = findViewById(R.id.lv_wireless_open_method);
        View headerView = LayoutInflater.from(this).inflate(2131493018, null);
        // Returning true consumes every touch on the header, so it never reaches the list as a
        // click.
        headerView.setOnTouchListener((v, event) -> true);
        CommonUtils.setViewNightMode(headerView, 0);
        mListView.addHeaderView(headerView);
        // Read once here: with clipToPadding off, rows start below the toolbar yet stay visible
        // while scrolling under it.
        int measureHeight = toolbar.getVToolbarMeasureHeight();
        mListView.setClipToPadding(false);
        mListView.setPadding(mListView.getPaddingStart(), measureHeight, mListView.getPaddingEnd(), mListView.getPaddingBottom());
        mListView.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            mScrollViewHelper.onScrollChanged(mListView, toolbar, null, WirelessOpenMethodActivity.this);
            // Divider visibility comes from the scroll position: for measureHeight 180, scrollY 0
            // shows it and scrollY -200 hides it.
            toolbar.setTitleDividerVisibility((scrollY > -measureHeight));
        });

        // A blank footer of fixed dimension height leaves space after the last row; isSelectable
        // false keeps it from being clicked.
        View footerView = new View(this);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(2131167678));
        footerView.setLayoutParams(layoutParams);
        mListView.addFooterView(footerView, null, false);
        mMediaListAdapter = new MediaListAdapter(this, getOpenMethodItems());
        // The number is stored first because dialNumber reads it from the field rather than taking
        // a parameter.
        mMediaListAdapter.setClickListener(phone -> {
            mPhoneNumber = phone;
            dialNumber();
        });
        mListView.setAdapter(mMediaListAdapter);

        // Window insets are applied to the coordinator root after the list is set up.
        WindowUtils.applyWindowInsets(this, findViewById(R.id.coordinator));
    }

    private void dialNumber() {
        if (mPhoneNumber != null) {
            // ACTION_DIAL only opens the dialer with the number filled in, so no call-phone
            // permission is needed.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mPhoneNumber));
            startActivity(intent);
            // Clearing the number makes a repeat call without a new click do nothing.
            mPhoneNumber = null;
        }
    }
}
