/*
 * Shows a per-brand guide for casting to a TV: a fixed, ordered table of brand entries drives a
 * ViewPager2 of device cards, a tab strip labelled with the brand names, and a bottom-sheet picker
 * for jumping straight to a brand. onCreate builds the table first because initViews reads
 * brandItems, brandNames and initialTab. Tab position is the shared index: the pager page, the
 * tab, the picker row and the saved preference all refer to a brand by it. A card can hand back a
 * phone number, which opens the dialer, and link items inside an entry open their URL.
 */
package com.vivo.upnpserver.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.flexbox.FlexboxLayoutManager;
import com.torviria.core.blur.VBlurLinearLayout;
import com.torviria.widget.recyclerview.VRecyclerView;
import com.torviria.widget.sheet.VBottomSheetDialog;
import com.torviria.widget.tabs.VTabLayout;
import com.torviria.widget.tabs.VTabLayoutWithIcon;
import com.torviria.widget.tabs.internal.VTabLayoutInternal;
import com.torviria.widget.tabs.internal.f_2;
import com.vivo.castmodule.R;
import com.vivo.upnpserver.bean.MediaFolder;
import com.vivo.upnpserver.bean.ServiceEntry;
import com.vivo.upnpserver.utils.ActivityLauncher;
import com.vivo.upnpserver.utils.ChoiceItem;
import com.vivo.upnpserver.utils.CommonUtils;
import com.vivo.upnpserver.utils.DialogUtil;
import com.vivo.upnpserver.utils.Logger2;
import com.vivo.upnpserver.utils.SharedPrefUtils;
import com.vivo.upnpserver.utils.SpannableTextUtils;
import com.vivo.upnpserver.utils.WindowUtils;

import decoration.ItemSpacingDecoration;

import ui.adapter.ChoiceAdapter;
import ui.adapter.DeviceCardAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import listeners.OnItemSelectedListener;

import callback.ClickAction;

public class ConnectTvHelpActivity extends ToolbarActivity {

    private static final String TAG = "ConnectTvHelpActivity";

    /**
     * Insertion order is tab order, since brandNames and brandItems are copied from this map's
     * keys and values. If two resource strings resolve to the same brand name, the later put
     * replaces the earlier value but keeps its first position, so one tab is lost and every later
     * brand shifts down by one.
     */
    private LinkedHashMap<String, ServiceEntry> brandMap = new LinkedHashMap<>();
    private List<String> brandNames;
    private List<ServiceEntry> brandItems;
    private VBlurLinearLayout blurLayout;

    private VTabLayoutWithIcon tabLayoutWithIcon;
    private VTabLayout tabLayout;
    private ViewPager2 contentPager;
    private DeviceCardAdapter pagerAdapter;

    private VBottomSheetDialog brandDialog;
    private ChoiceAdapter brandListAdapter;
    private VRecyclerView brandList;
    private TextView dialogTitle;

    private f_2 tabMediator;
    /**
     * Tab to open on launch, read from preferences in initBrandData and written back in onDestroy.
     */
    private int initialTab;

    /**
     * Number handed over by a card, held only until dialPendingPhone consumes it; null means
     * nothing to dial.
     */
    private String pendingPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492902);
        initBrandData();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stores the current tab so the next launch reopens the same brand; tabLayout is assigned
        // by initViews during onCreate, before this can run.
        SharedPrefUtils.setGuideBrand(this, tabLayout.getSelectedTabPosition());
    }

    private void dialPendingPhone() {
        // ACTION_DIAL only opens the dialer with the number filled in; for a number 12345 the URI
        // is tel:12345. Clearing the field afterwards makes a second call without a new number do
        // nothing.
        if (pendingPhone != null) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + pendingPhone));
            startActivity(intent);
            pendingPhone = null;
        }
    }

    /**
     * Makes one clickable item per URL, each opening its link with ACTION_VIEW; no arguments give
     * an empty list. Every item uses the same clickable colour and the flags false, false.
     */
    private List<ChoiceItem> buildLinkItems(String... links) {
        List<ChoiceItem> list = new ArrayList<>();
        for (String link : links) {
            list.add(new ChoiceItem(R.color.can_click_text_color_rom5, new ClickAction() {
                @Override
                public void onClick() {
                    // Each enhanced-for iteration has its own link variable, so the first item
                    // opens the first URL, the second the second, and so on.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                }
            }, false, false));
        }
        return list;
    }

    /**
     * Fills the table with 33 puts, each pairing a brand-name string with a ServiceEntry built
     * from string resources and, for most brands, a MediaFolder of details. Several folders carry
     * link items from buildLinkItems whose actions capture this activity. The constructors vary in
     * arity, from a lone MediaFolder up to three strings plus a folder.
     */
    private void initBrandData() {
        // Guide entries keyed by brand name, in tab order
        brandMap.put(getString(2131755107), new ServiceEntry(getString(2131756077), null, null));
        brandMap.put(getString(2131756279), new ServiceEntry(getString(2131756087), getString(2131756279), getString(2131756278), new MediaFolder(getString(2131756033))));
        brandMap.put(getString(2131756295), new ServiceEntry(getString(2131756090), getString(2131756295), getString(2131756294), new MediaFolder(getString(2131756061), getString(2131756042), 2131756054, buildLinkItems(getString(2131756055)))));
        brandMap.put(getString(2131756257), new ServiceEntry(getString(2131756079), getString(2131756257), getString(2131756259), new MediaFolder(getString(2131756061), getString(2131756042), 2131756035, buildLinkItems(getString(2131756036)))));
        brandMap.put(getString(2131756299), new ServiceEntry(getString(2131756092), getString(2131756299), getString(2131756301), new MediaFolder(getString(2131756061), getString(2131756042), 2131756058, buildLinkItems(getString(2131756059)))));
        brandMap.put(getString(2131756267), new ServiceEntry(getString(2131756084), getString(2131756267), getString(2131756269), new MediaFolder(getString(2131756065))));
        brandMap.put(getString(2131755110), new ServiceEntry(new MediaFolder(getString(2131756064))));
        brandMap.put(getString(2131756245), new ServiceEntry(getString(2131756075), getString(2131756245), getString(2131756247), new MediaFolder(getString(2131756062))));
        brandMap.put(getString(2131756270), new ServiceEntry(getString(2131756085), getString(2131756270), getString(2131756272), new MediaFolder(getString(2131756061), getString(2131756045), 2131756039, buildLinkItems(getString(2131756068), getString(2131756040)))));
        brandMap.put(getString(2131756296), new ServiceEntry(getString(2131756091), getString(2131756296), getString(2131756298), new MediaFolder(getString(2131756061), getString(2131756049), 2131756057, buildLinkItems(getString(2131756068)))));
        brandMap.put(getString(2131756286), new ServiceEntry(getString(2131756089), getString(2131756286), getString(2131756288), new MediaFolder(getString(2131756033))));
        brandMap.put(getString(2131756254), new ServiceEntry(getString(2131756078), getString(2131756254), getString(2131756256), new MediaFolder(getString(2131756034))));
        brandMap.put(getString(2131756237), new ServiceEntry(getString(2131756073), getString(2131756237), getString(2131756239), new MediaFolder(getString(2131756029), true)));
        brandMap.put(getString(2131756273), new ServiceEntry(getString(2131756086), getString(2131756273), getString(2131756275), new MediaFolder(getString(2131756041), true)));
        brandMap.put(getString(2131756289), new ServiceEntry(getString(2131756078), getString(2131756289), getString(2131756291), new MediaFolder(getString(2131756061), getString(2131756047), 2131756053, buildLinkItems(getString(2131756068)))));
        brandMap.put(getString(2131756248), new ServiceEntry(getString(2131756076), getString(2131756248), getString(2131756250), new MediaFolder(getString(2131756061), getString(2131756042), 2131756031, buildLinkItems(getString(2131756068)))));
        brandMap.put(getString(2131756306), new ServiceEntry(getString(2131756078), getString(2131756306), getString(2131756308)));
        brandMap.put(getString(2131756283), new ServiceEntry(getString(2131756088), getString(2131756283), getString(2131756285), new MediaFolder(getString(2131756061), getString(2131756046), 2131756050, 2131756051, null, buildLinkItems(getString(2131756068)))));
        brandMap.put(getString(2131756260), new ServiceEntry(getString(2131756080), getString(2131756263), getString(2131756262)));
        brandMap.put(getString(2131756302), new ServiceEntry(getString(2131756093), getString(2131756305), getString(2131756304), new MediaFolder(getString(2131756066))));
        brandMap.put(getString(2131756234), new ServiceEntry(getString(2131756072), getString(2131756234), getString(2131756236)));
        brandMap.put(getString(2131755104), new ServiceEntry(getString(2131756074), getString(2131755104), getString(2131756242)));
        brandMap.put(getString(2131756312), new ServiceEntry(getString(2131756094), getString(2131756312), getString(2131756311), new MediaFolder(getString(2131756069))));
        brandMap.put(getString(2131755115), new ServiceEntry(new MediaFolder(getString(2131756061), getString(2131756048), 2131756056, 2131756051, null, buildLinkItems(getString(2131756068)))));
        brandMap.put(getString(2131755109), new ServiceEntry(getString(2131756083), getString(2131756266), getString(2131756265), new MediaFolder(getString(2131756063))));
        brandMap.put(getString(2131755105), new ServiceEntry(new MediaFolder(getString(2131756061), getString(2131756043), 2131756030, buildLinkItems(getString(2131756068)))));
        brandMap.put(getString(2131755114), new ServiceEntry(new MediaFolder(getString(2131756067))));
        brandMap.put(getString(2131756263), new ServiceEntry(getString(2131756081), getString(2131756263), getString(2131756262), new MediaFolder(getString(2131756037))));
        brandMap.put(getString(2131755106), new ServiceEntry(new MediaFolder(getString(2131756061), getString(2131756032), 2131756030, buildLinkItems(getString(2131756068)))));
        brandMap.put(getString(2131755111), new ServiceEntry(new MediaFolder(getString(2131756061), getString(2131756038), 2131756030, buildLinkItems(getString(2131756068)))));
        brandMap.put(getString(2131755108), new ServiceEntry(getString(2131756082), getString(2131755108), getString(2131756264), new MediaFolder(getString(2131756061), getString(2131756044), 2131756056, null)));
        brandMap.put(getString(2131755112), new ServiceEntry(new MediaFolder(getString(2131756052))));
        brandMap.put(getString(2131755113), new ServiceEntry(new MediaFolder(2131756060, buildLinkItems(getString(2131756068)))));
        // Both lists are copied in the same iteration order, so brandNames.get(i) names
        // brandItems.get(i).
        brandNames = new ArrayList<>(brandMap.keySet());
        brandItems = new ArrayList<>(brandMap.values());
        // The stored value is later used as a page index with no range check, so it relies on the
        // saved position still being below the brand count.
        initialTab = SharedPrefUtils.getGuideBrand(this);
    }

    private void initViews() {
        toolbar = findViewById(2131296684);
        toolbar.setTitle(getText(2131755262));
        toolbar.setNavigationIcon(3909);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setCardStyle(true);
        tabLayoutWithIcon = findViewById(R.id.tab_icon);
        tabLayoutWithIcon.s(getDrawable(2131231284), getString(2131755996));
        // The first icon on the tab strip opens the brand picker.
        tabLayoutWithIcon.setFirstIconListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBrandBottomDialog();
            }
        });
        tabLayout = tabLayoutWithIcon.getVTabLayout();
        tabLayout.setCardStyle(true);
        tabLayout.setDividerAlpha(0.0f);
        tabLayout.setBackground(getDrawable(2131231084));
        tabLayoutWithIcon.getFirstIconView().setBackground(getDrawable(2131231084));
        blurLayout = findViewById(R.id.blurview);
        blurLayout.setBlurAlphaAndMaterialAlpha(0.0f);
        contentPager = findViewById(R.id.viewpager);
        WindowUtils.adjustContentView(this, contentPager);
        pagerAdapter = new DeviceCardAdapter(this);
        // Pages are the brand entries in map order, matching the tab labels assigned below.
        pagerAdapter.setItems(brandItems);
        pagerAdapter.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(String phoneNumber) {
                // The number is stored first so that dialPendingPhone can read it and then clear
                // it in one step.
                ConnectTvHelpActivity.this.pendingPhone = phoneNumber;
                dialPendingPhone();
            }
        });
        contentPager.setAdapter(pagerAdapter);
        // The callback labels the tab at each position with brandNames.get(position), which lines
        // up with the pager page because both lists come from the same map.
        tabMediator = new f_2(tabLayout, contentPager, new f_2.b_2() {
            @Override
            public void a(@NonNull VTabLayoutInternal.p_2 tab, int position) {
                tabLayout.V3(tab, brandNames.get(position), false);
            }
        });
        tabMediator.a();
        tabLayout.setTabMode(0);
        // initialTab goes to both the pager and the tab strip, the same pair of calls the picker
        // makes when a brand is chosen.
        contentPager.m(initialTab, false);
        tabLayout.a4(initialTab, false);
    }

    private void showBrandBottomDialog() {
        Logger2.log(TAG, "showBrandBottomDialog");
        // A new dialog, content view and adapter are built on every open, replacing the ones held
        // in the fields from the previous open.
        brandDialog = new VBottomSheetDialog(this);
        brandDialog.setTitle(2131755893);
        brandDialog.c0(getResources().getDimensionPixelOffset(2131167712));
        View contentView = LayoutInflater.from(this).inflate(2131492992, null);
        dialogTitle = contentView.findViewById(R.id.contentTv);
        List<ChoiceItem> actions = new ArrayList<>();
        actions.add(new ChoiceItem(R.color.can_click_text_color_rom5, new ClickAction() {
            @Override
            public void onClick() {
                ActivityLauncher.startActivityWithFlags(ConnectTvHelpActivity.this, FAQActivity.class, -1);
            }
        }, false, false));
        // The intro text gets a single action item, which opens the FAQ screen through
        // ActivityLauncher with flags -1.
        new SpannableTextUtils().setClickableText(this, 2131755894, dialogTitle, actions);
        brandList = contentView.findViewById(R.id.grid_brand);
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(this);
        layoutManager.O2(0);
        layoutManager.P2(1);
        layoutManager.N2(2);
        layoutManager.Q2(0);
        brandList.setLayoutManager(layoutManager);
        // Items get two 6 dp spacing values, converted to pixels by CommonUtils, through
        // ItemSpacingDecoration.
        brandList.k(new ItemSpacingDecoration(CommonUtils.dpToPx(6.0f), CommonUtils.dpToPx(6.0f)));
        brandListAdapter = new ChoiceAdapter(this, brandNames);
        // The picker marks the brand of the currently selected tab; row and tab indices agree
        // because the adapter lists brandNames in order.
        brandListAdapter.setSelectedIndex(tabLayout.getSelectedTabPosition());
        brandListAdapter.setOnItemClickListener(new ChoiceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Logger2.log(TAG, "onItemClick position = " + position);
                // The sheet is cancelled first, then the pager and tab strip move to the picked
                // position; picking row 3, for example, shows the fourth brand's page and tab.
                brandDialog.cancel();
                contentPager.m(position, false);
                tabLayout.a4(position, false);
            }
        });
        brandList.setAdapter(brandListAdapter);
        brandDialog.setContentView(contentView);
        brandDialog.G();
        brandDialog.Z(true);
        brandDialog.V(false);
        // The show listener is attached before show() so that it fires for this display and
        // applies immersive navigation once the dialog is shown.
        brandDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                DialogUtil.applyImmersiveNavigation(brandDialog);
            }
        });
        brandDialog.show();
    }
}
