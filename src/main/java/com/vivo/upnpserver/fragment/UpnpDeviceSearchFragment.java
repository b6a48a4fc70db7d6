/*
 * Runs a bottom-sheet device search page inside a host activity. It builds the sheet and its
 * views, starts and stops searches through CastManager, and redraws the list whenever
 * UpnpDeviceManager reports a changed device list. onCreateDialog inflates the layout and calls
 * initData, which clears stale devices, reads the launch extras, binds the views and registers
 * this fragment as an observer, a device listener, a Wi-Fi state receiver and a task bar observer;
 * onDestroy removes those registrations. onStart runs a search on a background executor and onStop
 * stops it, while one main-thread Handler carries the ten second not-found timeout and the steps
 * that open or fail the connect page. A scanned QR code comes back through onActivityResult, which
 * picks one capture path by the kind of code, and several of those paths end at the connect page;
 * the public permission methods take permission results and either continue the blocked step or
 * show a permission dialog.
 */
package com.vivo.upnpserver.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import ui.adapter.DeviceListAdapter;
import app.ui2.DeviceListStatusAnimator;
import app.gardalor.GardaLorHelper;
import callback.ActionCallback2;
import callback.ClickAction;
import callback.ObdeToObserver;
import browse.DeviceSearchListener;
import callback.DialogCallback;
import callback.DispatchCallback;
import callback.GrowableBuffer;
import callback.StatusCallback;
import app.cast.AudioPushBiz;
import app.cast.ImagePushBiz;
import app.cast.WifiDisplayController;
import com.airbnb.lottie.LottieAnimationView;
import com.evrebex.maxhub.screensharesdk.ScreenShare;
import com.evrebex.maxhub.screensharesdk.ScreenShareStatus;
import com.hpplay.sdk.source.browse.api.IParceResultListener;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.torviria.widget.button.VButton;
import com.torviria.widget.components.divider.VDivider;
import com.torviria.widget.components.progress.VProgressBar;
import com.torviria.widget.recyclerview.VRecyclerView;
import com.torviria.widget.sheet.VBottomSheetBehavior;
import com.torviria.widget.sheet.VBottomSheetDialog;
import com.vivo.castmodule.R;
import com.vivo.castmodule.common.utils.ToastUtils;
import com.vivo.upnpserver.activity.ConnectGuideHelpActivity;
import com.vivo.upnpserver.activity.DeviceConnectActivity;
import com.vivo.upnpserver.activity.FAQActivity;
import com.vivo.upnpserver.activity.UpnpDeviceSearchActivity;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.bean.ViewHolder;
import com.vivo.upnpserver.capture.CaptureActivity;
import com.vivo.upnpserver.report.bean.FindFirstDeviceTimeReportBean;
import com.vivo.upnpserver.report.bean.ScanPageReportBean;
import com.vivo.upnpserver.report.bean.SearchBtnClickReportBean;
import com.vivo.upnpserver.report.bean.SearchResultReportBean;
import com.vivo.upnpserver.sdk.UpnpSdkService;
import com.vivo.upnpserver.snapcast.SnapCastManager;
import com.vivo.upnpserver.utils.AccessibilityUtils;
import com.vivo.upnpserver.utils.ActivityLauncher;
import com.vivo.upnpserver.utils.AnimationUtils2;
import com.vivo.upnpserver.utils.AppConstants;
import com.vivo.upnpserver.utils.ChoiceItem;
import com.vivo.upnpserver.utils.CountdownTimer;
import com.vivo.upnpserver.utils.DeviceListViewUtils;
import com.vivo.upnpserver.utils.DialogUtils;
import com.vivo.upnpserver.utils.FlavorDialogUtils2;
import com.vivo.upnpserver.utils.FlavorUtils;
import com.vivo.upnpserver.utils.ItemTextViews;
import com.vivo.upnpserver.utils.LogBufferUtils;
import com.vivo.upnpserver.utils.Logger2;
import com.vivo.upnpserver.utils.PermissionUtils;
import com.vivo.upnpserver.utils.SharedPrefUtils;
import com.vivo.upnpserver.utils.SpannableTextUtils;
import com.vivo.upnpserver.utils.TextPaintUtil;
import com.vivo.upnpserver.utils.UpnpUtils;
import com.vivo.upnpserver.utils.ViewUtils;
import com.vivo.widget.common.AnimScaleButton;
import config.ReportConfig;
import crypto.CryptoUtils;
import app.device.RemoteDevice2;
import app.zenleren.ZenlerenHelper;
import listeners.ItemClickListener;
import app.upnp.CastManager;
import app.upnp.UpnpDeviceManager;
import mirror.MaxHubManager;
import mirror.MaxHubServerConnectCallback;
import app.tracking.ReportBuilder;
import app.renderer.DlnaDevice;
import app.renderer.ZenlerenDevice;
import app.renderer.MiracastDevice;
import app.renderer.VivoCastDevice;
import report.ReportManager2;
import app.cast.UpnpServerManager;
import app.report.EventTracker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class UpnpDeviceSearchFragment extends VBottomSheetDialogFragment implements View.OnClickListener,
		ObdeToObserver, GrowableBuffer, ItemClickListener, DeviceSearchListener, DispatchCallback {
	private static final String TAG = "UpnpDeviceSearchFragment";

	private RelativeLayout mNoticeLayout;
	private LinearLayout mDeviceListContainer;
	private VRecyclerView mDeviceRecyclerView;
	private DeviceListAdapter mDeviceAdapter;
	private ImageView mSearchIcon;
	private AnimScaleButton mOpenButton;
	private AnimScaleButton mCastButton;
	private TextView titleText;
	private TextView notFoundText;
	private TextView mEmptyHintText;
	private AnimScaleButton mTertiaryButton;
	private AnimScaleButton mSecondaryButton;
	private DeviceListStatusAnimator mDeviceSearchAnimation;
	private TextView mSearchStatusText;
	private VProgressBar mLoadingProgress;
	private View footerView;
	private VButton mHelpButton;
	private TextView subtitleText;
	/**
	 * True while the expanded panel replaces the default panel. The open button and the menu
	 * toggle button flip it, and it changes only right after a matching showExpandedPanel call.
	 */
	private boolean panelExpanded;
	private AnimScaleButton faqButton;
	private AnimScaleButton menuToggleButton;
	private View expandedPanel;
	private View headerView;
	private View defaultPanel;
	private View actionRow;
	private VDivider dividerTop;
	private VDivider dividerBottom;
	private View contentLayout;
	private LinearLayout listContainer;
	private LottieAnimationView searchEmptyAnimation;
	private LottieAnimationView deviceEmptyAnimation;
	private LinearLayout resultContainer;
	private VButton refreshButton;
	private TextView refreshText;
	private TextView searchTipText;
	private View rootView;
	private View bottomSheetView;
	/**
	 * Set in onCreateDialog and set to null by cancelSearchView once cancelled. onResume and
	 * onConfigurationChanged check it for null for that reason.
	 */
	private VBottomSheetDialog bottomSheetDialog;
	private LottieAnimationView emptyResultAnimation;
	private VButton retryButton;
	private View selectedItemView;
	private MaxHubServerConnectCallback wifiCallback;
	private ZenlerenHelper zenlerenService;
	/**
	 * Last text returned by the capture page. leboCapture overwrites it with its URL-encoded form,
	 * and startConnectActivity passes whatever is stored at that moment as the qr_scan_result
	 * extra.
	 */
	private String qrScanResult;
	/**
	 * Orientation read in initData. onStop compares it with the application's current orientation
	 * to tell a rotation from a real stop; -1 means it has not been read yet.
	 */
	private int orientation = -1;
	private boolean wasCasting;
	/**
	 * Limits the first-device timing event to one per visit. onResume clears it, and it is set
	 * once the event is sent or once the not-found view appears.
	 */
	private boolean hasReportedFirstDevice;
	/**
	 * Set when the not-found result is shown and cleared on each resume and each new search. The
	 * open button sends its second tracking event only while it is set.
	 */
	private boolean hasReportedResult;
	// Where the search page was opened from, read from the launching intent.
	private int mDeviceSearchSource = 0;
	private int fromWhere = 0;
	/**
	 * Taken in onResume. onDeviceListChanged subtracts it from the current time for the
	 * first-device event: resumed at 1000 ms with the first device at 3500 ms reports 2500.
	 */
	private long searchStartTime;
	/**
	 * Sum of the default panel, header and bottom sheet view heights, measured once on the first
	 * layout pass; 0 means not measured yet.
	 */
	private int contentHeight;
	/**
	 * Obtained from ViewUtils when the expanded panel opens, and cancelled when it closes.
	 */
	private CountdownTimer tipController;
	/**
	 * Size of the last non-empty device list seen, 0 until a device first appears. An empty list
	 * never resets it. It decides whether the not-found timeout is armed, whether the first-device
	 * event is due, and whether an empty update can be ignored.
	 */
	private int mLastListSize;
	/**
	 * Mirror service switch, first read from SharedPrefUtils in initViews. While it is false
	 * onDeviceListChanged drops every update. The refresh button and onMirrorServiceOpened set it
	 * to true.
	 */
	private boolean mIsServiceOpened;
	private TextView mMoreText;
	private ViewGroup bottomSheetContainer;

	// 10001: search time is up, 1111: open the connect page, 1110: close the connect page and show the failure dialog.
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg == null) {
				return;
			}

			switch (msg.what) {
				case 10001:
					// The timeout switches to the not-found view only while the mirror service is
					// on; with the service off, the closed-service layout stays.
					if (SharedPrefUtils.isMirrorServiceOn()) {
						showDeviceCurrNotfindView();
					}
					break;
				case 1111: {
					startConnectActivity();
					break;
				}
				case 1110: {
					// Drops a pending open, so a queued 1111 cannot start the connect page after
					// the failure has been handled.
					mHandler.removeMessages(1111);
					// The connect page is finished only when it is the top activity; otherwise
					// only the error dialog appears.
					Activity activity = UpnpApplication.getInstance().getTopActivity();
					if (activity != null) {
						if (activity instanceof DeviceConnectActivity) {
							activity.finish();
						}
					}
					FlavorDialogUtils2.showConnectError2(getActivity(), false);
					break;
				}
				default:
					break;
			}

		}
	};

	/**
	 * Reacts to WIFI_STATE_CHANGED broadcasts, registered in initData and unregistered in
	 * onDestroy.
	 */
	private BroadcastReceiver wlanStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Starts as UNKNOWN, so a failed read of the extra can never pass the DISABLED check
			// below.
			int wifiState = WifiManager.WIFI_STATE_UNKNOWN;
			try {
				wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
				Logger2.d(TAG, "mWlanStateChangeReceiver,Action = " + intent.getAction()
						+ ",wlanState = " + (wifiState == WifiManager.WIFI_STATE_DISABLED));
			} catch (Exception e) {
				Logger2.e(TAG, " get wifi state exception " + e.toString());
			}
			// One-shot skip flag: the first broadcast after it is set clears it and leaves the
			// views alone.
			if (UpnpUtils.isIgnoreWifiStateChange()) {
				UpnpUtils.setIgnoreWifiStateChange(false);
				return;
			}
			// Only pages that do not search redraw here, e.g. a page whose source
			// UpnpUtils.isSearchNeeded rejects; searching pages wait for onDeviceListChanged
			// instead.
			if (wifiState == WifiManager.WIFI_STATE_DISABLED && !UpnpUtils.isSearchNeeded(mDeviceSearchSource)) {
				DeviceListViewUtils.refreshSearchResult(getContext(), getDeviceFlag(), mHandler, titleText, retryButton,
						mDeviceRecyclerView, mSearchStatusText, mDeviceAdapter, mSearchIcon, notFoundText,
						mEmptyHintText, mDeviceSearchAnimation);
			}
		}
	};

	/**
	 * Calls updateWindowLayout again when either task bar setting registered in initData changes.
	 * Its Handler binds to the thread that constructs the fragment, so onChange runs on that
	 * thread.
	 */
	private ContentObserver taskBarObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			Logger2.d(TAG, "taskbar: show = " + UpnpUtils.isTaskBarShow());
			updateWindowLayout();
		}
	};

	/**
	 * Public no-argument constructor, which the framework needs to re-create the fragment.
	 */
	public UpnpDeviceSearchFragment() {
	}

	/**
	 * Builds the sheet dialog around the search layout and a second inflated view,
	 * bottomSheetView, and only then calls initData, which looks up views in both.
	 */
	@SuppressLint("InflateParams")
	@NonNull
	@Override
	public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
		// Inflated with no parent because the dialog takes it through setContentView.
		rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_upnp_device_search,
				null);
		Logger2.d(TAG, "onCreateDialog");
		if (getActivity() == null) {
			Logger2.e(TAG, "onCreateDialog getActivity() null" + getActivity());
			return null;
		}

		bottomSheetDialog = new VBottomSheetDialog(getActivity());
		bottomSheetDialog.c0(getActivity().getResources().getDimensionPixelOffset(UpnpUtils.isRomaStyle() ? R.dimen.bottom_sheet_follow_panel_height_roma : R.dimen.bottom_sheet_follow_panel_height));
		bottomSheetDialog.setContentView(rootView);

		bottomSheetView = View.inflate(getActivity(), R.layout.bottomsheetview, null);
		bottomSheetDialog.f0(bottomSheetView);
		bottomSheetDialog.O();
		bottomSheetDialog.G();
		bottomSheetDialog.Z(true);
		bottomSheetDialog.V(false);
		// The immersive status and navigation bars are applied in onShow, once the dialog is on
		// screen.
		bottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInter) {
				DialogUtils.applyImmersiveStatusBar(bottomSheetDialog);
				DialogUtils.applyImmersiveNavigation(bottomSheetDialog);
			}
		});
		// Of the overridden callbacks only e has a body; all others are left empty.
		bottomSheetDialog.I().R(new VBottomSheetBehavior.h_2() {
			@Override
			public void a(boolean b) {
			}

			@Override
			public void b(@NonNull View view, boolean b) {
			}

			@Override
			public void c(@NonNull View view, float v, int i, int i1) {
			}

			@Override
			public void d() {
			}

			@Override
			public void e(@NonNull View view, int i) {
				Logger2.d(TAG, "onStateChanged() newState: " + i);
				// 5: the sheet has been hidden
				if (i == 5) {
					// Hiding the sheet also finishes the host activity, so dismissing the sheet
					// ends the whole page.
					finishActivity();
				}
			}
		});
		// Runs last because it needs rootView and bottomSheetView, both set above.
		initData();
		return bottomSheetDialog;
	}

	/**
	 * Prepares the page in a fixed order: clear stale devices, read the launch extras, bind views,
	 * configure the status animator, and only then register observers and receivers, so their
	 * callbacks run against views that are already bound.
	 */
	private void initData() {
		UpnpDeviceManager deviceManager = UpnpDeviceManager.getInstance();
		// While mirroring, only the DLNA, Zenleren and Miracast lists are cleared, so anything else
		// clearDevices would drop survives. Otherwise everything is cleared.
		if (getActivity() != null) {
			// The returned instance is discarded; isMirroring is called statically.
			WifiDisplayController.getInstance();
			if (WifiDisplayController.isMirroring(getActivity())) {
				deviceManager.clearDlnaDevice();
				deviceManager.clearZenlerenDevice();
				deviceManager.updateMiracastDevice();
			} else {
				deviceManager.clearDevices();
			}
		}

		wifiCallback = new MaxHubServerConnectCallback(mHandler);
		orientation = getResources().getConfiguration().orientation;
		String gamePackageName = null;
		if (getActivity() != null) {
			Intent intent = getActivity().getIntent();
			if (intent != null) {
				// The extras are read inside try, so a malformed intent only logs and leaves the
				// defaults, e.g. mDeviceSearchSource stays 0.
				try {
					mDeviceSearchSource = intent.getIntExtra("device_search_source_key", 0);
					fromWhere = intent.getIntExtra("from_where", 0);
					gamePackageName = intent.getStringExtra("game_package_name");

				} catch (Exception e) {
					Logger2.e(TAG, "getExtra e : " + e);
				}
			}
		}
		// Source 0 acts at once on a device that is already connected; pushGame may cancel the
		// sheet before anything else is shown.
		if (this.mDeviceSearchSource == 0) {
			pushGame();
		}

		// A game package name sets title type 5. This must run before initViews, whose
		// showSearchTitleType call reads it.
		if (!TextUtils.isEmpty(gamePackageName)) {
			ReportManager2.searchTitleType = 5;
		}

		contentLayout = rootView.findViewById(R.id.ll_header_container);

		// Must be found before updateWindowLayout, which sets the layout params of this container.
		bottomSheetContainer = (ViewGroup) rootView.findViewById(com.vivo.castmodule.R.id.design_bottom_sheet);

		this.mDeviceSearchAnimation = new DeviceListStatusAnimator();

		// Runs before initViews; it needs only bottomSheetView, bottomSheetContainer and rootView.
		updateWindowLayout();
		initViews();

		// The two branches differ only in that the non-customized one also registers
		// mEmptyHintText with the device views.
		if (UpnpUtils.isCustomizedVersion()) {
			mDeviceSearchAnimation.setProgressBar(mLoadingProgress)
					.setStatusImage(mSearchIcon)
					.addLoadingViews(titleText)
					.addDeviceViews(mDeviceRecyclerView)
					.addNoneDeviceViews(mNoticeLayout)
					.addDisabledViews(retryButton, notFoundText, searchEmptyAnimation);
		} else {
			mDeviceSearchAnimation.setProgressBar(mLoadingProgress)
					.setStatusImage(mSearchIcon)
					.addLoadingViews(titleText)
					.addDeviceViews(mDeviceRecyclerView, mEmptyHintText)
					.addNoneDeviceViews(mNoticeLayout)
					.addDisabledViews(retryButton, notFoundText, searchEmptyAnimation);
		}

		// A page that does not search shows its result at once: the spinner hides and the search
		// icon appears in its place but disabled, until showDeviceCurrNotfindView enables it.
		if (!UpnpUtils.isSearchNeeded(mDeviceSearchSource)) {
			mLoadingProgress.setVisibility(View.GONE);
			mSearchIcon.setVisibility(View.VISIBLE);
			mSearchIcon.setEnabled(false);
			DeviceListViewUtils.refreshSearchResult(getContext(), getDeviceFlag(),
					mHandler, titleText, retryButton, mDeviceRecyclerView,
					mSearchStatusText, mDeviceAdapter, mSearchIcon,
					notFoundText, mEmptyHintText, mDeviceSearchAnimation);
		}

		// The three registrations are undone in onDestroy; all of them pass this fragment.
		UpnpApplication.getInstance().addObserver(this);
		deviceManager.addDeviceListener(this);
		UpnpApplication.getInstance().addMirrorObserver(this);

		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		if (getActivity() != null){
			// From API level UPSIDE_DOWN_CAKE a runtime receiver must declare whether it is
			// exported; RECEIVER_NOT_EXPORTED still receives system broadcasts such as this Wi-Fi
			// action.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
				getActivity().registerReceiver(wlanStateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				getActivity().registerReceiver(wlanStateReceiver, filter);
			}

			// Both task bar keys, one in System and one in Secure settings, share taskBarObserver;
			// the single unregister call in onDestroy removes it from both.
			getActivity().getContentResolver().registerContentObserver(Settings.System.getUriFor("pref_task_bar_visible_for_others"),
					false, taskBarObserver);
			getActivity().getContentResolver().registerContentObserver(Settings.Secure.getUriFor("pref_task_bar_show_for_others"), false, taskBarObserver);
		}

		// Only from API level TIRAMISU; it recolors buttons that initViews has already bound.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			setButtonColor();
		}
	}

	/**
	 * Called from initViews once footerView is inflated and mDeviceAdapter exists. It reads
	 * mEmptyHintText from footerView and, outside the customized build, installs footerView as the
	 * adapter header.
	 */
	private void initFooterViews() {
		mNoticeLayout = rootView.findViewById(R.id.mirroring_notice_layout);
		mNoticeLayout.setVisibility(View.GONE);
		mHelpButton = rootView.findViewById(R.id.mirroring_notice_text);

		mEmptyHintText = footerView.findViewById(R.id.device_search_empty_text);
		AccessibilityUtils.makeButtonAccessible(mEmptyHintText);
		mDeviceListContainer = (rootView.findViewById(R.id.devices_container));

		searchTipText = rootView.findViewById(R.id.tv_search_tip_text);
		mMoreText = rootView.findViewById(R.id.tv_more_text);

		// The customized build shows the mMoreText link in place of the help button and never
		// attaches footerView to the list.
		if (UpnpUtils.isCustomizedVersion()) {
			mHelpButton.setVisibility(View.GONE);
			mMoreText.setVisibility(View.VISIBLE);

		} else {
			mHelpButton.setVisibility(View.VISIBLE);
			mHelpButton.setOnClickListener(this);
			mMoreText.setVisibility(View.GONE);

			// Needs mDeviceAdapter, which initViews creates before calling this method.
			mDeviceAdapter.setHeaderView(footerView);
			footerView.setOnClickListener(this);
			AccessibilityUtils.makeButtonAccessible(footerView);
		}
		setTipText();

		emptyResultAnimation = rootView.findViewById(R.id.device_search_result_empty_img1);
		// Night mode picks the dark animation asset; both choices use the same view.
		if (UpnpUtils.isNightMode(getContext())) {
			AnimationUtils2.playLottieAnimationSafe(getContext(), emptyResultAnimation, "image/empty_result_dark.json");
		} else {
			AnimationUtils2.playLottieAnimationSafe(getContext(), emptyResultAnimation, "image/empty_result.json");
		}
	}

	/**
	 * Binds every view field, sets listeners and fonts, creates the adapter and ends by showing
	 * the open or closed service layout. The adapter must exist before initFooterViews, and
	 * headerView, actionRow and the action buttons before showSearchTitleType, which is why the
	 * order below matters.
	 */
	private void initViews() {
		// The listener removes itself on the first layout pass, so the height is summed once: a
		// 400 px panel, a 120 px header and an 80 px sheet view give contentHeight 520. headerView
		// is assigned further down, but layout happens after this method returns.
		contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				contentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				if (contentHeight == 0) {
					int defaultPanelHeight = rootView.findViewById(R.id.default_panel).getMeasuredHeight();
					contentHeight = defaultPanelHeight + headerView.getMeasuredHeight() + bottomSheetView.getMeasuredHeight();
				}
			}
		});

		titleText = rootView.findViewById(R.id.title_text);
		titleText.setTypeface(TextPaintUtil.getDefaultTypeface(50));

		dividerTop = rootView.findViewById(R.id.divider_top);
		dividerBottom = rootView.findViewById(R.id.divider_bottom);
		faqButton = bottomSheetView.findViewById(R.id.faq_button);
		faqButton.setOnClickListener(this);
		UpnpUtils.setAccessibilityImportance(faqButton, 0);
		AccessibilityUtils.setDescription(faqButton, ItemTextViews.getString(R.string.description_forum));

		AnimScaleButton exitButton = bottomSheetView.findViewById(R.id.exit_button);
		exitButton.setOnClickListener(this);
		UpnpUtils.setAccessibilityImportance(exitButton, 0);
		AccessibilityUtils.setDescription(exitButton, ItemTextViews.getString(R.string.close));
		menuToggleButton = bottomSheetView.findViewById(2131297189);
		menuToggleButton.setOnClickListener(this);
		defaultPanel = rootView.findViewById(R.id.default_panel);
		expandedPanel = rootView.findViewById(R.id.expanded_panel);

		mOpenButton = rootView.findViewById(R.id.open_button);
		mOpenButton.setTypeface(TextPaintUtil.getDefaultTypeface(70));

		// Only non-customized builds listen to the open button and force it visible here.
		if (!UpnpUtils.isCustomizedVersion()) {
			mOpenButton.setOnClickListener(this);
			mOpenButton.setVisibility(View.VISIBLE);
		}

		mSecondaryButton = rootView.findViewById(R.id.secondary_button);
		mSecondaryButton.setOnClickListener(this);
		mTertiaryButton = rootView.findViewById(R.id.tertiary_button);
		mTertiaryButton.setOnClickListener(this);
		mCastButton = rootView.findViewById(R.id.cast_button);
		mCastButton.setTypeface(TextPaintUtil.getDefaultTypeface(70));
		mCastButton.setOnClickListener(this);

		headerView = rootView.findViewById(R.id.default_header);
		actionRow = rootView.findViewById(R.id.action_row);

		// A page opened while a snap-cast device is connected starts with the action row, the
		// disconnect button and the divider shown, and the cancel-connect button hidden.
		RemoteDevice2 selectDevice = UpnpDeviceManager.getInstance().getCurrentDevice();
		if (SnapCastManager.INSTANCE.getSnapCastDevice(selectDevice) != null) {
			actionRow.setVisibility(View.VISIBLE);
			mSecondaryButton.setVisibility(View.VISIBLE);
			dividerTop.setVisibility(View.VISIBLE);
			mTertiaryButton.setVisibility(View.GONE);
		}

		mSearchStatusText = rootView.findViewById(R.id.device_search_hint_text1);
		mLoadingProgress = rootView.findViewById(R.id.device_search_view);
		mLoadingProgress.setVisibility(View.VISIBLE);
		mDeviceRecyclerView = rootView.findViewById(R.id.devices_list);
		mDeviceRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		// Created with no list; DeviceListViewUtils fills it through the refresh calls.
		mDeviceAdapter = new DeviceListAdapter(getContext(), null);
		mDeviceAdapter.setListener(this);
		mDeviceRecyclerView.setAdapter(mDeviceAdapter);
		mDeviceRecyclerView.setVerticalScrollBarEnabled(false);

		retryButton = rootView.findViewById(R.id.retry_search_device);
		// Text and stroke take the same color, chosen by isRom13OrLater.
		if (UpnpUtils.isRom13OrLater()){
			retryButton.setTextColor(getContext().getColor(2131101051));
			retryButton.setStrokeColor(getContext().getColor(2131101051));
		}else{
			retryButton.setTextColor(getContext().getColor(R.color.can_click_text_color_rom5));
			retryButton.setStrokeColor(getContext().getColor(R.color.can_click_text_color_rom5));
		}

		mSearchIcon = rootView.findViewById(R.id.device_search_icon1);
		mSearchIcon.setOnClickListener(this);
		// Hidden while the spinner runs; initData and startSearchDevices swap the two.
		mSearchIcon.setVisibility(View.GONE);
		AccessibilityUtils.makeButtonAccessible(mSearchIcon);

		// Inflated against the recycler for its layout params but not attached; initFooterViews
		// decides whether it becomes the list header.
		footerView = LayoutInflater.from(getContext()).inflate(R.layout.device_search_footer_view,
				mDeviceRecyclerView, false);
		initFooterViews();

		notFoundText = rootView.findViewById(R.id.device_search_notfound_text);
		notFoundText.setTypeface(TextPaintUtil.getDefaultTypeface(50));
		notFoundText.setVisibility(View.GONE);

		subtitleText = bottomSheetView.findViewById(R.id.subtitle_text);
		if (!UpnpUtils.isCustomizedVersion()) {
			subtitleText.setTypeface(TextPaintUtil.getDefaultTypeface(75));
		}

		showSearchTitleType(subtitleText, titleText);
		searchEmptyAnimation = rootView.findViewById(R.id.lottie_view);
		deviceEmptyAnimation = rootView.findViewById(R.id.search_icon);
		if (UpnpUtils.isNightMode(getContext())) {
			AnimationUtils2.playLottieAnimationSafe(getContext(), searchEmptyAnimation, "image/empty_result_dark.json");
			AnimationUtils2.playLottieAnimationSafe(getContext(), deviceEmptyAnimation, "image/empty_result_dark.json");
		} else {
			AnimationUtils2.playLottieAnimationSafe(getContext(), searchEmptyAnimation, "image/empty_result.json");
			AnimationUtils2.playLottieAnimationSafe(getContext(), deviceEmptyAnimation, "image/empty_result.json");
		}
		// Started and then hidden; the status animator lists it among the disabled views.
		searchEmptyAnimation.setVisibility(View.GONE);

		listContainer = rootView.findViewById(R.id.list_container);
		resultContainer = rootView.findViewById(R.id.result_container);
		refreshButton = rootView.findViewById(R.id.refresh_button);
		refreshButton.setOnClickListener(this);

		refreshText = rootView.findViewById(R.id.refresh_text);
		refreshText.setTypeface(TextPaintUtil.getDefaultTypeface(55));

		// Read after every view exists, because updateServiceOpenedView touches the list, result,
		// spinner, FAQ, menu toggle and open button views.
		this.mIsServiceOpened = SharedPrefUtils.isMirrorServiceOn();
		updateServiceOpenedView(mIsServiceOpened);
	}

	/**
	 * Handles the QR kind accepted by isLeboQr. It needs RECORD_AUDIO, drops any running mirror,
	 * URL-encodes the scan text and asks ZenlerenHelper to resolve it into a service; the answer
	 * comes back through a listener.
	 */
	private void leboCapture(UpnpDeviceManager deviceManager) {
		if (getActivity() == null) {
			Logger2.e(TAG, "leboCapture getActivity() == null , return");
			return;
		}
		final boolean isRecordAudioGranted = PermissionUtils.isPermissionGranted(Manifest.permission.RECORD_AUDIO, getActivity());
		// Without the permission it returns silently; no request is made here.
		if (!isRecordAudioGranted) {
			return;
		}
		// A running mirror is disconnected and the current device cleared before the new device is
		// resolved.
		if (WifiDisplayController.isMirroring(getActivity())) {
			RemoteDevice2 miracastDevice = deviceManager.getCurrentDevice();
			if (miracastDevice != null) {
				miracastDevice.disconnect();
			}
			deviceManager.setCurrentSelectDevice(null);
		}

		// URLEncoder turns "a b" into "a+b". Every Java platform supports UTF-8, so the catch only
		// logs, and on failure the raw text would stay.
		try {
			qrScanResult = URLEncoder.encode(qrScanResult, "UTF-8");
			Logger2.i(TAG, "scanResult encode-->" + qrScanResult);
		} catch (UnsupportedEncodingException e) {
			Logger2.i(TAG, "encode scanResult error " + e.toString());
		}

		zenlerenService = ZenlerenHelper.getInstance(getActivity().getApplicationContext());
		// ZenlerenHelper keeps its own instance; the field only holds it for this call.
		zenlerenService.addQrCodeToServiceInfo(qrScanResult, new IParceResultListener() {
			@Override
			public void onParceResult(int resultCode, LelinkServiceInfo zenlerenServiceInfo) {
				Logger2.d(TAG, "onParceResult() resultCode: " + resultCode);
				// The result is posted to mHandler so device and dialog work runs on the thread
				// that built the fragment.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// resultCode 1 is the only success case; any other value reports error
						// 10010_9 with sub code 10010_9_1 and shows the connect error dialog.
						if (resultCode == 1) {
							Logger2.d(TAG, "addQRServiceInfo :" + zenlerenServiceInfo.toString());
							RemoteDevice2 vh = deviceManager.addQRServiceInfo(zenlerenServiceInfo);
							// A resolved device is marked selecting and, after any audio or image
							// push and mirror stop, connected with argument "0"; a null result
							// falls back to the connect page.
							if (vh != null) {
								deviceManager.setSelectingDevice(vh);

								// Stop any running push before switching devices.
								AudioPushBiz audioPushBiz = AudioPushBiz.getInstance(UpnpApplication.getInstance());
								ImagePushBiz imagePushBiz = ImagePushBiz.getInstance(UpnpApplication.getInstance());
								audioPushBiz.stopAudioPush();
								imagePushBiz.stopImagePush();
								ZenlerenHelper.getInstance(UpnpApplication.getInstance()).stopMirror();

								// vh is cast to ZenlerenDevice, so addQRServiceInfo must return one
								// for this path.
								ZenlerenHelper.getInstance(UpnpApplication.getInstance()).connect3(((ZenlerenDevice) vh).getServiceInfo(), "0");

							} else {
								Logger2.i(TAG, " startConnectActivity()");
								startConnectActivity();
							}
						} else {
							new ReportBuilder(10010, UpnpUtils.getNetworkType(UpnpApplication.getInstance()), 3, 0)
									.setErrorCode("10010_9")
									.setSubCode("10010_9_1")
									.report();
							Logger2.e(TAG, "addQRServiceInfo fail");
							FlavorDialogUtils2.showConnectError2(getActivity(), false);
						}
					}
				});
			}
		});

	}

	/**
	 * Handles the QR kind accepted by isMaxHubQr. It needs fine location and RECORD_AUDIO, drops
	 * any running mirror, fills the report fields and connects only when location is enabled and
	 * isApOpen holds.
	 */
	private void maxhubCapture(UpnpDeviceManager deviceManager) {
		if (getActivity() == null) {
			Logger2.e(TAG, "maxhubCapture getActivity() == null , return");
			return;
		}

		// A missing permission returns silently, like the RECORD_AUDIO check below.
		final boolean isLocationPermissionGranted = PermissionUtils.isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION, getActivity());
		if (!isLocationPermissionGranted) {
			return;
		}

		final boolean isRecordAudioPermissionGranted = PermissionUtils.isPermissionGranted(Manifest.permission.RECORD_AUDIO, getActivity());
		if (!isRecordAudioPermissionGranted) {
			return;
		}

		if (WifiDisplayController.isMirroring(getActivity())) {
			RemoteDevice2 miracastDevice = deviceManager.getCurrentDevice();
			if (miracastDevice != null) {
				miracastDevice.disconnect();
			}
			deviceManager.setCurrentSelectDevice(null);
		}

		// These report fields are set even when the location check below then stops the flow.
		ReportConfig.castType = "2";
		ReportConfig.castMode = "0";
		ReportConfig.connectType = "1";

		if (FlavorUtils.isLocationEnabled(getActivity())) {
			Logger2.i(TAG, " FlavorUtils.isLocServiceEnable is ok");
			MaxHubManager.getInstance().setQrContent(qrScanResult);
			Logger2.i(TAG, " it's maxhub qr");

			// Without isApOpen a not-open dialog is shown; on a different network showApDialog
			// asks first.
			if (MaxHubManager.getInstance().isApOpen()) {
				Logger2.i(TAG, " ap is open");
				if (MaxHubManager.getInstance().isSameNetwork()) {
					Logger2.i(TAG, " in a same wlan");
					// Message 1111 opens the connect page after 1010 ms while connectDevice runs,
					// and a later 1110 closes it again and shows the error.
					mHandler.sendEmptyMessageDelayed(1111, 1010);
					MaxHubManager.getInstance().connectDevice(wifiCallback);

				} else {
					Logger2.i(TAG, " it's not in a same wlan");
					showApDialog();
				}


			} else {
				Logger2.i(TAG, " ap is not open");
				FlavorDialogUtils2.showMaxHubNotOpen2(getActivity());
			}
		} else {
			// With location off only a log line is written; the user sees nothing.
			Logger2.i(TAG, " FlavorUtils.isLocServiceEnable is  not  ok");
		}
	}

	/**
	 * Entry to QR scanning from the open button. A missing CAMERA permission is requested with
	 * code 1004 and the result goes to permissionRequestCodeCamera.
	 */
	private void openCapture() {
		if (getActivity() == null) {
			Logger2.e(TAG, "openCapture getActivity() == null , return");
			return;
		}

		final boolean isPermissionGranted = PermissionUtils.isPermissionGranted(Manifest.permission.CAMERA, getActivity());
		if (!isPermissionGranted) {
			Logger2.d(TAG, "  no permission  CAMERA  ");
			PermissionUtils.requestPermission(Manifest.permission.CAMERA, 1004, getActivity());
			return;
		}

		// When the scan tip is due, the capture page starts only from the dialog callback, not
		// right away.
		if (UpnpUtils.needShowScanTip(getActivity())) {
			UpnpUtils.showScanTipDialog(getActivity(), new ActionCallback2() {
				@Override
				public void onAction() {
					startCaptureActivity();
				}
			});
			return;
		}

		startCaptureActivity();
	}

	/**
	 * Builds one ColorStateList for the three action buttons and runs setTipText again afterwards.
	 */
	@SuppressLint("ResourceType")
	private void setButtonColor() {

		if (getActivity() == null) {
			Logger2.e(TAG, "getActivity() == null , can not set color");
			return;
		}

		final ColorStateList colorState;
		// With isRom13OrLater the pressed color comes from getAlphaColor with 0.3; otherwise a
		// state-list resource is used.
		if (UpnpUtils.isRom13OrLater()) {
			int unSelectableColor = getActivity().getColor(2131101051);
			int btnClickDownColor = UpnpUtils.getAlphaColor(0.3f, unSelectableColor);
			colorState = createColorStateList(unSelectableColor, btnClickDownColor);
		} else {
			int unSelectableColor = getActivity().getColor(R.color.can_click_text_color_rom5);
			colorState = getActivity().getColorStateList(2131231070);
		}

		mSecondaryButton.setTextColor(colorState);
		mTertiaryButton.setTextColor(colorState);
		mOpenButton.setTextColor(colorState);

		setTipText();
	}

	/**
	 * Confirm repeats the same-network step of maxhubCapture, scheduling 1111 and connecting;
	 * cancel only dismisses.
	 */
	private void showApDialog() {
		String mirrorTitle = getString(R.string.ap_popup_title);
		String cancelStr = getString(R.string.cancel_button_text);
		String switchApText = getString(R.string.ap_popup_content);
		String openText = getString(R.string.ap_button_text);

		DialogUtils.showConfirmDialog(true, getContext(), mirrorTitle,
				cancelStr, switchApText, openText, new DialogCallback() {
					@Override
					public void onPositiveClick() {
						mHandler.sendEmptyMessageDelayed(1111, 1010);
						MaxHubManager.getInstance().connectDevice(wifiCallback);
					}

					@Override
					public void onNegativeClick(DialogInterface dialog) {
						dialog.dismiss();
					}
				});

	}

	/**
	 * Arms the not-found timeout only while no device has been listed, so a page that already has
	 * devices never switches to not-found. It then moves the status animator to state 1.
	 */
	private void startSearchAnimation() {

		Logger2.d(TAG, "startSearchAnimation mLastListSize  : " + mLastListSize);

		if (mLastListSize <= 0) {
			// Show the "not found" view if nothing turns up within 10 seconds.
			if (mHandler != null) {
				// Removing first leaves one pending timeout, so repeated calls restart the
				// countdown instead of stacking.
				mHandler.removeMessages(10001);
				mHandler.sendEmptyMessageDelayed(10001, 1000 * 10);
			}
		}

		if (mDeviceSearchAnimation != null) {
			mDeviceSearchAnimation.startStatusChange(null, null, 1);
		}
	}

	/**
	 * Refresh started from the search icon: shows the spinner, hides the cast button, arms the
	 * timeout, clears the device list on this thread and runs the scans on the task executor.
	 */
	private void startSearchDevices() {
		Logger2.i(TAG, "startSearchDevices");

		mLoadingProgress.setVisibility(View.VISIBLE);
		mSearchIcon.setVisibility(View.GONE);
		mCastButton.setVisibility(View.GONE);

		startSearchAnimation();

		// Cleared before the background search starts, so devices from the previous search do not
		// reappear.
		UpnpDeviceManager.getInstance().clearDevices();

		// Wi-Fi display scan, UPnP list update and a forced search run in this order off the main
		// thread.
		UpnpApplication.getInstance().getTaskExecutor().getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				WifiDisplayController.getInstance().startWifiDisplayScan2();
				UpnpServerManager.getInstance().updateDeviceList();
				// The force flag is set just around this startSearch call and cleared right after
				// it returns.
				CastManager.getInstance().setForceSearch(true);
				CastManager.getInstance().startSearch(true, getDeviceFlag(), UpnpDeviceSearchFragment.this);
				CastManager.getInstance().setForceSearch(false);

			}
		});

		EventTracker.trackTraceEvent("A108|22|3|10", new SearchBtnClickReportBean("1"));

		// A new search clears the result flag, so the open button's second event waits for the
		// next not-found result.
		hasReportedResult = false;
	}

	/**
	 * Handles the QR kind accepted by isTclQr and opens the connect page.
	 */
	private void tclCapture(UpnpDeviceManager deviceManager) {
		if (getActivity() == null) {
			Logger2.e(TAG, "tclCapture getActivity() == null , return");
			return;
		}

		// With a mirror running, the device is disconnected and startDeviceType(4) plus the
		// connect page follow 1500 ms later through mHandler, so onDestroy's handler clear cancels
		// them.
		if (WifiDisplayController.isMirroring(getActivity())) {
			RemoteDevice2 miracastDevice = deviceManager.getCurrentDevice();
			if (miracastDevice != null) {
				miracastDevice.disconnect();
			}
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					CastManager.getInstance().startDeviceType(4);
					startConnectActivity();
				}
			}, 1500);
		} else {
			startConnectActivity();
		}
	}

	/**
	 * Switches between the device list layout (service on) and the result layout (service off).
	 */
	private void updateServiceOpenedView(boolean isOpen) {
		if (isOpen) {
			resultContainer.setVisibility(View.GONE);
			listContainer.setVisibility(View.VISIBLE);
			mLoadingProgress.setVisibility(View.VISIBLE);
			faqButton.setVisibility(View.VISIBLE);

			if (UpnpUtils.isRomaStyle()) {
				menuToggleButton.setVisibility(View.VISIBLE);
			}

			// When opening, source 1 and the customized build leave the open button as it is; when
			// closing it is always hidden.
			if (this.mDeviceSearchSource != 1 && !UpnpUtils.isCustomizedVersion()) {
				mOpenButton.setVisibility(View.VISIBLE);
			}

		} else {
			resultContainer.setVisibility(View.VISIBLE);
			listContainer.setVisibility(View.GONE);
			mSearchIcon.setVisibility(View.GONE);
			mLoadingProgress.setVisibility(View.GONE);
			faqButton.setVisibility(View.GONE);
			menuToggleButton.setVisibility(View.GONE);
			mOpenButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Places the host window at the bottom and sizes the sheet. Called from initData and whenever
	 * a task bar setting changes.
	 */
	public void updateWindowLayout() {

		if (getActivity() == null) {
			Logger2.e(TAG, "windowColor getActivity() == null , return");
			return;
		}

		final Window window = getActivity().getWindow();

		// The window draws the system bar backgrounds itself instead of a translucent status bar.
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		// Large screens and landscape center the window horizontally; portrait only pins it to the
		// bottom.
		if (UpnpUtils.isLargeScreen()) {
			window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		} else {
			if (Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation) {
				window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			} else {
				window.setGravity(Gravity.BOTTOM);
			}
		}

		WindowManager.LayoutParams lp = window.getAttributes();
		// The container gets the fixed dialog_width on large screens and full width otherwise,
		// aligned to the parent bottom and centered.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(UpnpUtils.isLargeScreen() ? getResources().getDimensionPixelSize(R.dimen.dialog_width) : ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams mFollowPanelParams = (LinearLayout.LayoutParams) bottomSheetView.getLayoutParams();
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		// Only landscape on a normal screen narrows the window to dialog_width_landscape and
		// clears the container padding; both other cases fill the window.
		if (UpnpUtils.isLargeScreen()) {
			lp.y = 0;
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
			rootView.setPadding(0, 0, 0, 0);
		} else if (Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation) {
			lp.y = 0;
			lp.width = getResources().getDimensionPixelSize(R.dimen.dialog_width_landscape);
			lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
			bottomSheetContainer.setPadding(0, 0, 0, 0);
			rootView.setPadding(0, 0, 0, 0);
		} else {
			lp.y = 0;
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
			rootView.setPadding(0, 0, 0, 0);
		}
		// Reset to common_list3_height on every call, whatever the orientation.
		mFollowPanelParams.height = getResources().getDimensionPixelSize(R.dimen.common_list3_height);
		bottomSheetContainer.setLayoutParams(params);
		bottomSheetView.setLayoutParams(mFollowPanelParams);
		// Applied last so all changes to lp take effect together.
		window.setAttributes(lp);
	}

	// Maps the search source to the device flag used when searching.
	@Override
	public int getDeviceFlag() {
		Logger2.d(TAG, "getDeviceFlag" + " mDeviceSearchSource=" + this.mDeviceSearchSource);
		// Source 2 gives 31, sources 0 and 3 both give 6, source 6 gives 14, and any unlisted
		// source, such as 4, gives 7.
		if (mDeviceSearchSource == 1) {
			return 3;
		} else if (mDeviceSearchSource == 2) {
			return 31;
		} else if (mDeviceSearchSource == 3) {
			return 6;
		} else if (mDeviceSearchSource == 0) {
			return 6;
		} else if (mDeviceSearchSource == 6) {
			return 14;
		} else {
			return 7;
		}
	}

	/**
	 * Removes the registrations made in initData and resets the status animator.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (getActivity() != null) {
			getActivity().getContentResolver().unregisterContentObserver(taskBarObserver);
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered, so that case is only logged.
			try {
				getActivity().unregisterReceiver(wlanStateReceiver);
			} catch (IllegalArgumentException ie) {
				Logger2.e(TAG, " unregisterReceiver mWlanStateChangeReceiver ");
			}
		}
		if (mDeviceSearchAnimation != null) {
			mDeviceSearchAnimation.reset();
		}

		UpnpDeviceManager.getInstance().removeDeviceListener(this);
		UpnpApplication.getInstance().removeObserver(this);

		// Drops a pending timeout, a queued connect-page open or failure, a posted QR result and
		// the delayed steps of tclCapture and onStart.
		mHandler.removeCallbacksAndMessages(null);
		UpnpApplication.getInstance().removeMirrorObserver(this);
	}

	@Override
	public void onScanStateChanged(int currentMode) {

	}

	/**
	 * Called by UpnpDeviceManager with the current list; updates are dropped until the views exist
	 * and while the mirror service is off.
	 */
	@Override
	public void onDeviceListChanged(List<RemoteDevice2> deviceList) {

		Logger2.d(TAG, " notifyDataChanged isServiceOpened: " + mIsServiceOpened + deviceList + " deviceList " + (deviceList != null ? deviceList.size() : 0));
		if (null == mDeviceRecyclerView || null == mDeviceAdapter || !mIsServiceOpened) {
			return;
		}

		// Searching pages skip an empty list while no device was ever listed, leaving the loading
		// state to the timeout; pages that do not search redraw the fixed result.
		if (UpnpUtils.isSearchNeeded(mDeviceSearchSource)) {
			if (UpnpUtils.isListEmpty(deviceList) && mLastListSize == 0) {
				Logger2.d(TAG, "notifyDataChanged deviceList is remain empty");
			} else {
				DeviceListViewUtils.refreshDeviceListWithSnap(deviceList, mHandler, mDeviceRecyclerView, mSearchStatusText, mEmptyHintText, mDeviceAdapter, mDeviceSearchAnimation);
			}
		} else {
			DeviceListViewUtils.refreshSearchResult(getContext(), getDeviceFlag(), mHandler, titleText, retryButton, mDeviceRecyclerView,
					mSearchStatusText, mDeviceAdapter, mSearchIcon, notFoundText, mEmptyHintText, mDeviceSearchAnimation);
		}

		// Only a non-empty list updates mLastListSize; an empty one resets widgetConnectType to 0,
		// which also holds back the first-device event until that value is set again.
		if ((deviceList != null && deviceList.size() > 0)) {

			int widgetConnectType = ReportManager2.widgetConnectType;

			// Report how long it took to find the first device, once per search.
			if (mLastListSize == 0 && deviceList.size() > 0) {
				// The event also needs a non-zero widgetConnectType; the accessibility
				// announcement goes out only together with it. Example: a first callback with 2
				// devices reports, a second with 3 does not.
				if (!hasReportedFirstDevice && widgetConnectType != 0) {
					long time = System.currentTimeMillis() - searchStartTime;
					EventTracker.trackTraceEvent("A108|22|2|7", new FindFirstDeviceTimeReportBean(time, ReportConfig.entrance, String.valueOf(widgetConnectType)));
					hasReportedFirstDevice = true;
					if (AccessibilityUtils.isAccessibilityEnabled()) {
						String count = UpnpApplication.getInstance().getString(R.string.desc_find_one_device);
						AccessibilityUtils.sendAnnouncement(mDeviceRecyclerView, count);
					}
				}
			}

			// Stored after the check above, so the check compares against the previous list size.
			mLastListSize = deviceList.size();
		} else {
			ReportManager2.widgetConnectType = 0;
		}

	}

	/**
	 * Each resume restarts the reporting state of the page.
	 */
	@Override
	public void onResume() {
		super.onResume();
		DeviceListViewUtils.sListReady = false;
		ReportManager2.reportSearchShow(this.getContext(), ReportConfig.entrance);

		// Makes the manager's search source match this page before the list is requested.
		if (mDeviceSearchSource != UpnpDeviceManager.getInstance().getSearchSource()) {
			UpnpDeviceManager.getInstance().setSearchSource(mDeviceSearchSource);
		}

		if (UpnpUtils.isScreenMirroring(getContext())) {
			UpnpUtils.updateCastState(false, getContext(), 1);
		}

		// Asks the manager to send the current list again, which reaches onDeviceListChanged.
		UpnpDeviceManager.getInstance().notifyDevicesChanged();
		searchStartTime = System.currentTimeMillis();
		hasReportedFirstDevice = false;
		hasReportedResult = false;

		if (bottomSheetDialog != null && bottomSheetDialog.J() != null) {
			bottomSheetDialog.J().setBackgroundColor(getActivity().getColor(R.color.transparent));
		}
	}

	/**
	 * Each start arms the timeout, resets WifiDisplayController and runs a normal search on the
	 * task executor; onStop stops it.
	 */
	@Override
	public void onStart() {
		super.onStart();

		// Runs before the background search is queued, so the timeout counts from the start of the
		// visit.
		startSearchAnimation();
		WifiDisplayController.getInstance().resetState();

		UpnpApplication.getInstance().getTaskExecutor().getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				CastManager.getInstance().startSearch(true, getDeviceFlag(), UpnpDeviceSearchFragment.this);
			}
		});

		// The customized build also initialises Wi-Fi displays after 500 ms through mHandler.
		if (UpnpUtils.isCustomizedVersion()) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					WifiDisplayController.getInstance().initWifiDisplays2();
				}
			}, 500);
		}
	}

	/**
	 * Stops the search on every stop, then resets PermissionUtils' request state unless only the
	 * orientation changed.
	 */
	@Override
	public void onStop() {
		super.onStop();
		CastManager.getInstance().stopSearch(this);
		// Example: read as portrait in initData and landscape now keeps the state; -1 from the
		// application skips the comparison and resets it.
		int currentOrientation = UpnpApplication.getInstance().getCurrentOrientation();
		// Keep the permission request state while only the orientation changed.
		if (currentOrientation != -1 && orientation != currentOrientation) {
			return;
		}

		PermissionUtils.resetRequestState();
	}

	/**
	 * Remembers the clicked row and passes it to DeviceListViewUtils.onItemClick; clicking the
	 * device already in use cancels the sheet through onSameDevice.
	 */
	@Override
	public void onItemClick2(View view, int position) {
		selectedItemView = view;
		if (getActivity() == null) {
			Logger2.e(TAG, "onItemClick getActivity() == null, return");
			return;
		}
		// The customized build skips the storage check.
		if (UpnpUtils.isCustomizedVersion()) {
			DeviceListViewUtils.onItemClick(selectedItemView, mDeviceAdapter,
					getActivity(), mDeviceSearchSource, position,
					new DeviceListViewUtils.ItemClickCallback() {
						@Override
						public void onSameDevice() {
							cancelSearchView();
						}
					}, mHandler);
		} else {
			// Without storage permission the click goes no further here: media permissions are
			// requested from API level TIRAMISU, read and write storage with code 1002 before it.
			if (!PermissionUtils.hasStoragePermission(getActivity())) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					UpnpUtils.requestMediaPermission(getActivity(), 2);
				} else {
					PermissionUtils.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
							Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1002, getActivity());
				}
			} else {
				DeviceListViewUtils.onItemClick(selectedItemView, mDeviceAdapter,
						getActivity(), mDeviceSearchSource, position,
						new DeviceListViewUtils.ItemClickCallback() {
							@Override
							public void onSameDevice() {
								cancelSearchView();
							}
						}, mHandler);
			}
		}


	}

	/**
	 * Redraws the action row when the play state changes.
	 */
	@Override
	public void onPlayStateChanged() {
		RemoteDevice2 currentDevice = UpnpDeviceManager.getInstance().getSelectingDevice();
		SnapCastManager snapCastManager = SnapCastManager.INSTANCE;
		// A snap-cast device still connecting shows the cancel button and hides the disconnect
		// button; the sheet stays open.
		if (snapCastManager.getSnapCastDevice(currentDevice) != null) {
			actionRow.setVisibility(View.VISIBLE);
			mTertiaryButton.setVisibility(View.VISIBLE);
			mSecondaryButton.setVisibility(View.GONE);
			if (!UpnpUtils.isCustomizedVersion()) {
				dividerTop.setVisibility(View.VISIBLE);
			}
			mEmptyHintText.setVisibility(View.GONE);
			mDeviceAdapter.notifyDataSetChanged();
		} else {
			// Otherwise a connected snap-cast device shows the disconnect button, and with neither
			// the row hides and the empty hint comes back.
			RemoteDevice2 mSnapCastSelecting = snapCastManager.getSnapCastDevice(UpnpDeviceManager.getInstance().getCurrentDevice());
			mDeviceAdapter.notifyDataSetChanged();
			if (mSnapCastSelecting != null) {
				actionRow.setVisibility(View.VISIBLE);
				mSecondaryButton.setVisibility(View.VISIBLE);
				if (!UpnpUtils.isCustomizedVersion()) {
					dividerTop.setVisibility(View.VISIBLE);
				}
				mEmptyHintText.setVisibility(View.GONE);
			} else {
				actionRow.setVisibility(View.GONE);
				mSecondaryButton.setVisibility(View.GONE);
				dividerTop.setVisibility(View.GONE);
				mEmptyHintText.setVisibility(View.VISIBLE);
			}
			mTertiaryButton.setVisibility(View.GONE);
			// The sheet closes in this branch unless the connected snap-cast device is a
			// MiracastDevice; with none connected it closes too.
			if (mSnapCastSelecting != null && mSnapCastSelecting instanceof MiracastDevice) {
				return;
			} else {
				cancelSearchView();
			}

		}
	}

	/**
	 * ColorStateList uses the first state set that matches, so order matters: pressed, disabled
	 * (the negated enabled attribute) and focused all map to pressedColor. A disabled button
	 * therefore shows pressedColor.
	 */
	private ColorStateList createColorStateList(int defaultColor, int pressedColor) {
		int[] colors = new int[]{pressedColor, pressedColor, pressedColor, defaultColor};
		int[][] states = new int[4][];
		states[0] = new int[]{android.R.attr.state_pressed};
		states[1] = new int[]{-android.R.attr.state_enabled};
		states[2] = new int[]{android.R.attr.state_focused};
		// The empty set comes last and matches every remaining state, giving defaultColor.
		states[3] = new int[0];
		ColorStateList stateList = new ColorStateList(states, colors);
		return stateList;
	}

	/**
	 * Builds one clickable FAQ link into a string resource. The link opens the connect guide in
	 * the customized build and the FAQ page otherwise, and reports the click either way.
	 */
	private void setTipText() {
		SpannableTextUtils spannableTextUtils = new SpannableTextUtils();
		List<ChoiceItem> linkList1 = new ArrayList<>();
		linkList1.add(new ChoiceItem(UpnpUtils.getFaqText(), new ClickAction() {
			@Override
			public void onClick() {
				Logger2.d(TAG, "onClick :  go  to  FAQ");

				if (getActivity() != null) {
					if (UpnpUtils.isCustomizedVersion()) {
						ActivityLauncher.startActivityWithFlags(getActivity(), ConnectGuideHelpActivity.class, -1);
					} else {
						ActivityLauncher.startActivityWithFlags(getActivity(), FAQActivity.class, -1);
					}
				}
				EventTracker.trackTraceEvent("A108|22|5|10", new SearchBtnClickReportBean("4"));
				ReportManager2.reportSearchAction("2");
			}
		}, false, false));
		// Nothing is set without an activity. The customized build writes into mMoreText, other
		// builds into searchTipText.
		if (getActivity() != null) {
			if (UpnpUtils.isCustomizedVersion()) {
				spannableTextUtils.setLinkText(getActivity(), R.string.mirroring_notice_text, mMoreText, linkList1);
			} else {
				spannableTextUtils.setLinkText(getActivity(), R.string.search_loading_text, searchTipText, linkList1);
			}
		}
	}

	/**
	 * One listener for all buttons, dispatched by view id.
	 */
	@SuppressLint("NonConstantResourceId")
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			// Cancels the device still connecting; the selecting device is cleared even when it
			// was already null.
			case R.id.tertiary_button: {
				RemoteDevice2 connectingDevice = UpnpDeviceManager.getInstance().getSelectingDevice();
				if (connectingDevice != null) {
					connectingDevice.disconnect();
				}
				UpnpDeviceManager.getInstance().setSelectingDevice(null);
				ReportManager2.reportCancelConnect();
				break;
			}
			// Disconnects the connected device; the report is sent even when none is connected.
			case R.id.secondary_button: {
				RemoteDevice2 selectedDevice = UpnpDeviceManager.getInstance().getCurrentDevice();
				if (selectedDevice != null) {
					selectedDevice.disconnect();
				}
				// Math.abs keeps the duration non-negative even if castStartTime is later than
				// now.
				ReportManager2.reportDisconnectFrom(null, "4", ReportConfig.castProtocol,
						Math.abs(System.currentTimeMillis() - ReportConfig.castStartTime));
				break;
			}
			// Clears the list-ready flag first, so the next list update is treated as a new list.
			case R.id.device_search_icon1:
				DeviceListViewUtils.sListReady = false;

				startSearchDevices();
				LogBufferUtils.logWithTag(TAG, "device search onClick");
				break;
			case 2131296573:
			case R.id.mirroring_notice_text:
				ActivityLauncher.startActivityWithFlags(getActivity(), ConnectGuideHelpActivity.class, -1);
				break;
			case R.id.exit_button:
				cancelSearchView();
				break;
			case R.id.faq_button:
				if (UpnpUtils.isCustomizedVersion()) {
					ActivityLauncher.startActivityWithFlags(getContext(), ConnectGuideHelpActivity.class, -1);
				} else {
					ActivityLauncher.startActivityWithFlags(getContext(), FAQActivity.class, -1);
				}
				getActivity().overridePendingTransition(AppConstants.ACTIVITY_OPEN_ENTER_ANIM,
						AppConstants.ACTIVITY_OPEN_EXIT_ANIM);

				EventTracker.trackTraceEvent("A108|22|3|10", new SearchBtnClickReportBean("2"));
				break;
			// While the expanded panel is open the open button only closes it; otherwise it starts
			// scanning.
			case R.id.open_button: {
				if (panelExpanded) {
					showExpandedPanel(false);
					panelExpanded = false;
				} else {
					openCapture();
					EventTracker.trackTraceEvent("A108|22|3|10", new SearchBtnClickReportBean("3"));
					// The second event goes out only after a not-found result in this visit.
					if (hasReportedResult) {
						EventTracker.trackTraceEvent("A108|22|5|10", new SearchBtnClickReportBean("5"));
					}
				}
				break;
			}
			// Persists the service as on, then runs the same steps as onMirrorServiceOpened, with
			// the search started on this thread.
			case R.id.refresh_button: {
				SharedPrefUtils.setMirrorServiceState(true);
				mIsServiceOpened = true;
				updateServiceOpenedView(true);
				UpnpDeviceManager.getInstance().clearDevices();
				CastManager.getInstance().startSearch(true, getDeviceFlag(), UpnpDeviceSearchFragment.this);
				UpnpDeviceManager.getInstance().notifyDevicesChanged();
				break;
			}
			// Expands only outside the customized build, with Bluetooth connect permission held
			// and Bluetooth enabled; otherwise it asks for Bluetooth and returns, leaving the
			// panel closed. In the customized build a closed panel stays closed.
			case 2131297189: {
				if (panelExpanded) {
					showExpandedPanel(false);
					panelExpanded = false;
				} else {
					if (!UpnpUtils.isCustomizedVersion()) {
						if (!PermissionUtils.isBluetoothConnectMissing(UpnpApplication.getInstance().getTopActivity()) && UpnpUtils.isBluetoothEnabled()) {
							showExpandedPanel(true);
							panelExpanded = true;
						} else {
							UpnpUtils.requestBluetooth(UpnpApplication.getInstance().getTopActivity());
							return;
						}
					}
				}
				break;
			}
			// Switches the page to source 6 and restarts the search.
			case R.id.cast_button: {
				Logger2.d(TAG, "onClick :  go to cast");
				UpnpSdkService.closeSdkSearch();
				ReportManager2.searchTitleType = -1;
				showSearchTitleType(subtitleText, titleText);
				CastManager.getInstance().stopSearch(UpnpDeviceSearchFragment.this);
				// Set before the executor runs, so getDeviceFlag in that search returns 14; title
				// type -1 above is drawn by the fallback branch of showSearchTitleType.
				mDeviceSearchSource = 6;
				ReportManager2.reportSearchAction("1");
				mLoadingProgress.setVisibility(View.VISIBLE);
				mSearchIcon.setVisibility(View.GONE);
				startSearchAnimation();
				UpnpApplication.getInstance().getTaskExecutor().getExecutor().execute(new Runnable() {
					@Override
					public void run() {
						CastManager.getInstance().startSearch(true, getDeviceFlag(), UpnpDeviceSearchFragment.this);
					}
				});
				break;
			}
			default:
				break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Logger2.d(TAG, "onConfigurationChanged newConfig=" + newConfig);
		if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
			bottomSheetDialog.T(newConfig);
		}
	}

	/**
	 * Relaunches the search activity with source 0, so its initData runs pushGame.
	 */
	public void showDeviceSearchDialog() {
		Logger2.i(TAG, " showDeviceSearchDialog ");
		final Context tempContext = UpnpApplication.getInstance().getApplicationContext();
		final Intent upnpIntent = new Intent(tempContext, UpnpDeviceSearchActivity.class);
		// NEW_TASK is required when starting from an application context, and CLEAR_TASK clears
		// the task the new activity starts in.
		upnpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		upnpIntent.putExtra("device_search_source_key", 0);
		tempContext.startActivity(upnpIntent);
	}

	/**
	 * Request code 1 is the capture page started by startCaptureActivity; other codes and non-OK
	 * results do nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 1) {
			final UpnpDeviceManager deviceManager = UpnpDeviceManager.getInstance();
			if (resultCode == Activity.RESULT_OK) {
				// If reading the extra throws, qrScanResult keeps its previous value.
				try {
					qrScanResult = data.getStringExtra("qr_scan_result");
				} catch (Exception e) {
					Logger2.e(TAG, "onActivityResult getStringExtra e : " + e);
				}
				Logger2.i(TAG, " scanResult-->" + qrScanResult);
				UpnpUtils.setQrScanResult(qrScanResult);

				// A running screen share for the same QR leaves everything as is; a running share
				// for another code is stopped first.
				if (ScreenShare.getInstance().getStatus() == ScreenShareStatus.SCREEN_MIRRORING
						&& qrScanResult.equals(MaxHubManager.getInstance().getQrContent())) {
					return;
				} else if (ScreenShare.getInstance().getStatus() == ScreenShareStatus.SCREEN_MIRRORING) {
					app.cast.MaxHubManager.getInstance().stopMirror();
				}

				// The kind checks take no argument and run after setQrScanResult; only the first
				// matching kind runs.
				if (UpnpUtils.isMaxHubQr()) {
					maxhubCapture(deviceManager);
				} else if (UpnpUtils.isLeboQr()) {
					Logger2.i("TAG", " now it's lebo qr");
					leboCapture(deviceManager);
				} else if (UpnpUtils.isTclQr()) {
					tclCapture(deviceManager);
				} else if (UpnpUtils.isPcQr()) {
					Logger2.i(TAG, " now it's pc qr");
					startPcConnectActivity();
				} else if(UpnpUtils.isGardaLorQr()){
					Logger2.i(TAG, " now it's gardalor qr");
					gardaLorCapture();
				} else {
					Logger2.i(TAG, " Unrecognized QR code ");
				}
			}
		}
	}

	/**
	 * Handles the QR kind accepted by isGardaLorQr. With RECORD_AUDIO granted it hands the raw
	 * scan text to GardaLorHelper and opens the connect page; without it, it returns silently.
	 */
	private void gardaLorCapture() {
		final boolean isRecordAudioGranted = PermissionUtils.isPermissionGranted(Manifest.permission.RECORD_AUDIO, getActivity());
		if(!isRecordAudioGranted){
			return;
		}

		GardaLorHelper.getInstance().setQrCode(qrScanResult);
		Logger2.i(TAG, "gardaLorCapture startConnectActivity()");
		LogBufferUtils.logWithTag(TAG, "gardaLorCapture startConnectActivity()");
		startConnectActivity();
	}

	/**
	 * Cancels the sheet once and forgets it, so later calls from pushGame, onPlayStateChanged or
	 * the buttons do nothing. A sheet that is not showing is kept.
	 */
	private void cancelSearchView() {
		Logger2.d(TAG, "cancelSearchView");
		Dialog dialog = bottomSheetDialog;
		if (dialog != null && dialog.isShowing()) {
			Logger2.d(TAG, "cancelSearchView cancel");
			bottomSheetDialog.cancel();
			bottomSheetDialog = null;
		}
	}

	private void finishActivity() {
		if (getActivity() != null) {
			getActivity().finish();
		}
	}

	/**
	 * Opens DeviceConnectActivity with qrScanResult as the qr_scan_result extra. Message 1111 and
	 * several capture paths end here, and message 1110 finishes that activity again when it is on
	 * top.
	 */
	private void startConnectActivity() {
		if (getActivity() == null) {
			Logger2.e(TAG, "startConnectActivity getActivity() == null , return");
			return;
		}
		Map map = new HashMap<>();
		map.put("qr_scan_result", qrScanResult);
		ActivityLauncher.startActivityWithStringExtras(getActivity(), DeviceConnectActivity.class, map, -1);
	}

	/**
	 * Hands the PC QR case to another app through an explicit action and package; if that app is
	 * missing, ActivityNotFoundException is caught and only logged.
	 */
	private void startPcConnectActivity() {
		if (getActivity() == null) {
			Logger2.e(TAG, "startPcConnectActivity getActivity() == null , return");
			return;
		}
		try {
			Intent intent = new Intent("vivo.intent.action.EASYSHARE_INTENT");
			intent.setPackage("com.vivo.easyshare");
			intent.putExtra("intent_from", 1205);
			intent.putExtra("intent_purpose", 21);
			ActivityLauncher.startActivityWithIntent(getActivity(), intent);
		} catch (ActivityNotFoundException e) {
			Logger2.e(TAG, " startPcConnectActivity ActivityNotFoundException ");
		}
	}

	/**
	 * Starts the capture page once the scan environment is ready.
	 */
	private void startCaptureActivity() {
		if (getActivity() == null) {
			Logger2.e(TAG, "startCaptureActivity getActivity() == null , return");
			return;
		}

		// If it is not ready, a confirm dialog is shown whose positive button opens Wi-Fi settings
		// only when Wi-Fi is off.
		if (!UpnpUtils.isScanEnvironmentReady(getActivity())) {
			final String settingTitle = getString(R.string.scan_not_show_open_location_switch);
			final String settingCancel = getString(R.string.cancel_button_text);
			final String settingMessage = getString(R.string.scan_open_location_switch_content);
			final String settingOpen = getString(R.string.scan_open_location_switch_go_open);

			DialogUtils.showConfirmDialog(false, UpnpApplication.getInstance(), settingTitle
					, settingCancel, settingMessage, settingOpen, new DialogCallback() {
						@Override
						public void onPositiveClick() {
							if (getActivity() == null) {
								Logger2.e(TAG, "startCaptureActivity getActivity() == null , return");
								return;
							}
							if (!UpnpUtils.isWifiEnabled(UpnpApplication.getInstance())) {
								Intent intentOpen = new Intent(Settings.ACTION_WIFI_SETTINGS);
								ActivityLauncher.startActivityWithIntent(getActivity(), intentOpen);
							}
						}

						@Override
						public void onNegativeClick(DialogInterface dialog) {
							dialog.dismiss();
						}
					});
		} else {
			// Desktop mode and multi-window mode refuse with a toast, and the capture page is not
			// started.
			if (UpnpUtils.isDesktopMode(getActivity())) {
				ToastUtils.showShortToast(getActivity(), getResources().getString(R.string.qrscan_on_desk));
				return;
			} else if (getActivity().isInMultiWindowMode()) {
				ToastUtils.showShortToast(getActivity(), getResources().getString(R.string.qrscan_in_multiwindow));
				return;
			}

			ReportConfig.scanEntrance = "2";
			ReportConfig.scanSource = "4";
			ActivityLauncher.startActivityForResultWithFlags(getActivity(), CaptureActivity.class,
					1, -1);
			EventTracker.trackSingleEvent("A108|10012", new ScanPageReportBean("1", ReportConfig.entrance));

			getActivity().overridePendingTransition(AppConstants.ACTIVITY_OPEN_ENTER_ANIM,
					AppConstants.ACTIVITY_OPEN_EXIT_ANIM);
			// With source 1 the SDK search closes and the sheet is cancelled right after the
			// capture page opens.
			if (mDeviceSearchSource == 1) {
				UpnpSdkService.closeSdkSearch();
				cancelSearchView();
			}
		}
	}

	/**
	 * Acts only when READ_EXTERNAL_STORAGE is missing and no rationale is due for
	 * WRITE_EXTERNAL_STORAGE; it then shows dialog 1002, the code onItemClick2 requests with.
	 * Other cases only log.
	 */
	public void permissionRequestExternalStorage() {
		if (getActivity() == null) {
			Logger2.e(TAG, "permissionRequestExternalStorage getActivity() == null, return ");
			return;
		}
		final boolean isPermissionGranted =
				PermissionUtils.isPermissionGranted(Manifest.permission.READ_EXTERNAL_STORAGE, getActivity());
		if (!isPermissionGranted) {
			Logger2.d(TAG, " storage permission not granted");

			if (!PermissionUtils.shouldShowRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				PermissionUtils.showPermissionDialog(1002, getActivity(), false);
				return;
			}
		} else {
			Logger2.d(TAG, " storage permission granted :");
		}
	}

	/**
	 * Mirror observer callback: marks the service on, shows the list layout, clears old devices,
	 * starts a search on the calling thread and asks the manager to send the list again.
	 */
	@Override
	public void onMirrorServiceOpened() {
		mIsServiceOpened = true;
		updateServiceOpenedView(true);
		UpnpDeviceManager.getInstance().clearDevices();
		CastManager.getInstance().startSearch(true, getDeviceFlag(), UpnpDeviceSearchFragment.this);
		UpnpDeviceManager.getInstance().notifyDevicesChanged();
	}

	/**
	 * Location result: missing with no rationale due shows dialog 1005, missing with a rationale
	 * due shows a tip; granted registers the CastManager receiver and starts device type 4.
	 */
	public void permissionRequest() {
		if (getActivity() == null) {
			Logger2.e(TAG, "permissionRequest getActivity() == null, return ");
			return;
		}
		final boolean isPermissionGranted = PermissionUtils.isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION,
				getActivity());
		if (!isPermissionGranted) {
			Logger2.i(TAG, " UpnpDeviceSearchActivity request location not granted");
			if (!PermissionUtils.shouldShowRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
				PermissionUtils.showPermissionDialog(1005, getActivity(), false);
			} else {
				UpnpUtils.showPermissionTip(getActivity(), 2131755488);
			}
		} else {
			Logger2.i(TAG, " UpnpDeviceSearchActivity request location granted");
			CastManager.getInstance().registerReceiver(4);
			CastManager.getInstance().startDeviceType(4);
		}
	}

	/**
	 * Outside the customized build: missing Bluetooth connect permission with no rationale due
	 * shows dialog 1003; with the permission held it asks for Bluetooth, the same step the menu
	 * toggle takes.
	 */
	public void permissionRequestCodeBluetoothConnect() {
		if (!UpnpUtils.isCustomizedVersion()) {
			if (getActivity() == null) {
				Logger2.e(TAG, "permissionRequestCodeBluetoothConnect getActivity() == null, return ");
				return;
			}
			final boolean isPermissionDenied = PermissionUtils.isBluetoothConnectMissing(getActivity());
			if (isPermissionDenied) {
				Logger2.d(TAG, "read storage permission refused");
				if (!PermissionUtils.shouldShowRationale(getActivity(), Manifest.permission.BLUETOOTH_CONNECT)) {
					PermissionUtils.showPermissionDialog(1003, getActivity(), false);
				}
			} else {
				UpnpUtils.requestBluetooth(getActivity());
			}
		}
	}

	/**
	 * RECORD_AUDIO result for a connection in progress.
	 */
	public void permissionRequestCodeRecord(int[] grantResults) {
		UpnpDeviceManager deviceManager = UpnpDeviceManager.getInstance();
		// An empty grantResults, as after a cancelled request, counts as refused.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			Logger2.d(TAG, "record permission granted");
			RemoteDevice2 viewHolderDevice = deviceManager.getSelectingDevice();
			if (viewHolderDevice != null) {
				viewHolderDevice.onDisconnected(mDeviceSearchSource);
				ZenlerenHelper.getInstance(UpnpApplication.getInstance()).stopMirror();
				// The connecting device is cast to ZenlerenDevice, so this path assumes one.
				ZenlerenHelper.getInstance(UpnpApplication.getInstance()).connect3(((ZenlerenDevice) viewHolderDevice).getServiceInfo(), "1");
			}
		} else {
			Logger2.d(TAG, "record permission refused");
			if (getActivity() == null) {
				Logger2.e(TAG, "permissionRequestCodeRecord getActivity() == null, return ");
				return;
			}

			// On refusal the selecting device is cleared and the list redrawn, so no row stays
			// marked as connecting.
			deviceManager.setSelectingDevice(null);
			mDeviceAdapter.notifyDataSetChanged();
			ReportManager2.reportConnectCancelReason("1", "4");

			if (!PermissionUtils.shouldShowRationale(getActivity(), Manifest.permission.RECORD_AUDIO)) {
				PermissionUtils.showPermissionDialog(1006, getActivity(), false);
			}
		}
	}

	/**
	 * Camera result for the request made in openCapture with code 1004. Granted goes straight to
	 * startCaptureActivity, without the scan tip check; refused shows dialog 1004 when no
	 * rationale is due.
	 */
	public void permissionRequestCodeCamera(int[] grantResults) {
		if (getActivity() == null) {
			Logger2.e(TAG, "permissionRequestCodeCamera getActivity() == null, return ");
			return;
		}
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			startCaptureActivity();
		} else {
			if (!PermissionUtils.shouldShowRationale(getActivity(), Manifest.permission.CAMERA)) {
				PermissionUtils.showPermissionDialog(1004, getActivity(), false);
			}
		}
	}

	/**
	 * Called from initData for source 0 to act on a device already connected; with no current
	 * device it does nothing. Each branch that acts cancels the sheet, so the page closes before
	 * any search is seen.
	 */
	public void pushGame() {
		Logger2.i(TAG, "  pushGame  ");
		RemoteDevice2 device = UpnpDeviceManager.getInstance().getCurrentDevice();
		if (device != null) {
			Logger2.i(TAG, " pushGame selectDevice " + device);
			// DLNA and VivoCast devices get a stop dialog. Zenleren devices push only when not
			// already casting. Other devices connect only when no mirroring is running.
			if (!(device instanceof DlnaDevice) && !(device instanceof VivoCastDevice)) {
				if (device instanceof ZenlerenDevice) {
					Logger2.i(TAG, " pushGame selectDevice is casting " + ZenlerenHelper.getInstance(UpnpApplication.getInstance()).isMirroring2());
					// While ZenlerenHelper reports a mirror running nothing happens; otherwise
					// pushes and mirror stop and the device reconnects with argument "1".
					if (!ZenlerenHelper.getInstance(UpnpApplication.getInstance()).isMirroring2()) {
						AudioPushBiz audioPushBiz = AudioPushBiz.getInstance(UpnpApplication.getInstance());
						ImagePushBiz imagePushBiz = ImagePushBiz.getInstance(UpnpApplication.getInstance());
						audioPushBiz.stopAudioPush();
						imagePushBiz.stopImagePush();
						ZenlerenHelper.getInstance(UpnpApplication.getInstance()).stopMirror();
						ZenlerenHelper.getInstance(UpnpApplication.getInstance()).connect3(((ZenlerenDevice) device).getServiceInfo(), "1");
						wasCasting = false;
						cancelSearchView();
					}
				} else {
					WifiDisplayController.getInstance();
					if (!WifiDisplayController.isMirroring(UpnpApplication.getInstance())
							&& ScreenShare.getInstance().getStatus() != ScreenShareStatus.SCREEN_MIRRORING) {
						// Passes source 0, the source this method is called for.
						device.onDisconnected(0);
						wasCasting = false;
						cancelSearchView();
					} else {
						Logger2.i(TAG, " pushGame miracast or maxhub device is Casting");
					}
				}
			} else {
				showMiracastDialog();
				wasCasting = false;
				cancelSearchView();
			}
		}
	}

	/**
	 * Asks whether to stop the current cast. Confirm disconnects the current device, clears it
	 * with the setter that matches its type, and relaunches the search page; cancel only
	 * dismisses.
	 */
	public void showMiracastDialog() {
		Logger2.d(TAG, "showMiracastDialog()");
		final String vivoCast = getString(R.string.string_vivo_cast);
		final String settingCancel = getString(R.string.cancel_button_text);
		final String settingMessage = getString(R.string.dialog_stop_playing_message);
		final String settingOpen = getString(R.string.dialog_stop_and_reset);

		final UpnpDeviceManager deviceManager = UpnpDeviceManager.getInstance();
		DialogUtils.showWindowDialog(getContext(), vivoCast, settingCancel, settingMessage, settingOpen,
				new DialogCallback() {
					@Override
					public void onPositiveClick() {
						RemoteDevice2 device = deviceManager.getCurrentDevice();
						if (device != null) {
							device.disconnect();

							// Zenleren devices are cleared through their own setter, and all others
							// through setSelectedDevice.
							if (device instanceof ZenlerenDevice) {
								deviceManager.setCurrentZenlerenSelectDevice(null);
							} else {
								deviceManager.setCurrentSelectDevice(null);
							}
						}
						// Runs even when no device was current.
						showDeviceSearchDialog();
					}

					@Override
					public void onNegativeClick(DialogInterface dialog) {
						dialog.dismiss();
					}
				}
		);
	}

	/**
	 * Swaps the default panel and device list for the expanded panel and back, changing the menu
	 * toggle background and the open button label with them.
	 */
	private void showExpandedPanel(final boolean isShow) {
		if (isShow) {
			defaultPanel.setVisibility(View.GONE);
			listContainer.setVisibility(View.GONE);
			menuToggleButton.setBackgroundResource(R.drawable.device_connect_wave_bg_connecting);
			mOpenButton.setText(getResources().getString(R.string.device_connected));
			expandedPanel.setVisibility(View.VISIBLE);
			tipController = ViewUtils.getViewHolder(expandedPanel);
		} else {
			expandedPanel.setVisibility(View.GONE);
			menuToggleButton.setBackgroundResource(R.drawable.device_connect_wave_bg);
			mOpenButton.setText(getResources().getString(R.string.device_search_open_connect));
			defaultPanel.setVisibility(View.VISIBLE);
			listContainer.setVisibility(View.VISIBLE);
			// Only a controller obtained by an earlier open is cancelled, and CryptoUtils is
			// released only in that case.
			if (tipController != null) {
				CryptoUtils.release();
				tipController.cancel();
			}
		}

	}

	// Title types 1, 2 and 4 share one layout; 3 and 5 only change the text.
	private void showSearchTitleType(TextView typeView, TextView titleView) {
		RemoteDevice2 selectDevice = UpnpDeviceManager.getInstance().getCurrentDevice();
		RemoteDevice2 connectingDevice = UpnpDeviceManager.getInstance().getSelectingDevice();
		SnapCastManager snapCastManager = SnapCastManager.INSTANCE;
		RemoteDevice2 selectSnapCastDevice = snapCastManager.getSnapCastDevice(selectDevice);
		RemoteDevice2 connectingSnapCastDevice = snapCastManager.getSnapCastDevice(connectingDevice);
		int titleType = ReportManager2.searchTitleType;
		Logger2.d(TAG, "showSearchTitleType: " + titleType);
		// Entrance 4 with type 1 is refined by what is pushing: an image push shows type 4 for
		// this call only, while an audio push also stores type 2 in ReportManager2.
		if (titleType == 1 && Objects.equals(ReportConfig.entrance, "4")) {
			if (ImagePushBiz.getInstance(UpnpApplication.getInstance()).isPushing()) {
				titleType = 4;
			} else if (AudioPushBiz.getInstance(UpnpApplication.getInstance()).isPushing()) {
				ReportManager2.searchTitleType = 2;
				titleType = 2;
			}
		}
		String typeString;
		String titleString;
		// For these types the header shows only with a connected snap-cast device, then with the
		// disconnect button and without the open button; the menu toggle always hides.
		if (titleType == 1 || titleType == 2 || titleType == 4) {
			typeString = getResources().getString(2131755337);
			titleString = getResources().getString(2131755883);
			if (selectSnapCastDevice != null) {
				headerView.setVisibility(View.VISIBLE);
				mOpenButton.setVisibility(View.GONE);
				actionRow.setVisibility(View.VISIBLE);
				mSecondaryButton.setVisibility(View.VISIBLE);
				dividerTop.setVisibility(View.VISIBLE);
				mTertiaryButton.setVisibility(View.GONE);
			} else {
				headerView.setVisibility(View.GONE);
			}
			menuToggleButton.setVisibility(View.GONE);
		} else if (titleType == 3) {
			typeString = getResources().getString(2131755373);
			titleString = String.format(getString(2131755882), typeString);
		} else if (titleType == 5) {
			typeString = getResources().getString(2131755387);
			titleString = String.format(getString(2131755882), typeString);
		} else {
			typeString = getResources().getString(2131755576);
			titleString = String.format(getString(2131755882), typeString);
			if (connectingSnapCastDevice != null) {
				headerView.setVisibility(View.VISIBLE);
				actionRow.setVisibility(View.VISIBLE);
				mSecondaryButton.setVisibility(View.GONE);
				mTertiaryButton.setVisibility(View.VISIBLE);
				dividerTop.setVisibility(View.VISIBLE);
			} else if (selectSnapCastDevice == null) {
				mOpenButton.setVisibility(View.VISIBLE);
			} else {
				headerView.setVisibility(View.VISIBLE);
				actionRow.setVisibility(View.VISIBLE);
				mSecondaryButton.setVisibility(View.VISIBLE);
				dividerTop.setVisibility(View.VISIBLE);
				mTertiaryButton.setVisibility(View.GONE);
			}
			mCastButton.setVisibility(View.GONE);
		}
		// The customized build always hides the open button and divider, whatever the branch above
		// chose.
		if (UpnpUtils.isCustomizedVersion()) {
			mOpenButton.setVisibility(View.GONE);
			dividerTop.setVisibility(View.GONE);
		}
		typeView.setText(typeString);
		titleView.setText(titleString);
	}

	/**
	 * Runs from the ten second timeout. Moves the animator to status 2, then sends the no-result
	 * events and marks both report flags, so no first-device event goes out until the next
	 * onResume.
	 */
	private void showDeviceCurrNotfindView() {
		Logger2.d(TAG, "showDeviceCurrNotfindView");
		LogBufferUtils.logWithTag(TAG, "showDeviceCurrNotfindView");

		mDeviceSearchAnimation.startStatusChange(new StatusCallback() {
			@Override
			public void onStart() {
				Logger2.d(TAG, "showDeviceCurrNotfindView onAnimatorStart  mDeviceSearchSource: "
						+ mDeviceSearchSource);
				// Source 1 outside the customized build gets the empty-result layout with the cast
				// button; every other page keeps the device list and the open button.
				if (!UpnpUtils.isCustomizedVersion() && mDeviceSearchSource == 1) {
					deviceEmptyAnimation.setVisibility(View.VISIBLE);
					searchTipText.setVisibility(View.VISIBLE);
					mDeviceListContainer.setVisibility(View.GONE);
					mOpenButton.setVisibility(View.GONE);
					headerView.setVisibility(View.VISIBLE);
					mCastButton.setVisibility(View.VISIBLE);
				} else {
					deviceEmptyAnimation.setVisibility(View.GONE);
					searchTipText.setVisibility(View.GONE);
					mDeviceListContainer.setVisibility(View.VISIBLE);
					mOpenButton.setVisibility(View.VISIBLE);
					mCastButton.setVisibility(View.GONE);
				}

				if (UpnpUtils.isCustomizedVersion()) {
					mOpenButton.setVisibility(View.GONE);
				}
				mSearchIcon.setEnabled(true);
			}

			@Override
			public void onEnd() {

			}
		}, new StatusCallback() {
			@Override
			public void onStart() {
			}

			@Override
			public void onEnd() {
				// After the change ends, the tip text is announced for accessibility users.
				AccessibilityUtils.announceItemText(new ViewHolder.ViewHolderBuilder()
						.setView(searchTipText)
						.build());
			}
		}, 2);

		EventTracker.trackTraceEvent("A108|22|4|7", null);
		// Set here, so a device that turns up after the not-found view does not send a
		// first-device event in this visit.
		hasReportedFirstDevice = true;
		hasReportedResult = true;
		EventTracker.trackSingleEvent("A108|10067", new SearchResultReportBean(null, ReportConfig.entrance, "0", null));
	}
}
