/*
 * Shows and controls the media-sharing settings screen: a master switch plus rows for the shared
 * folder, the shared media types, the advertised device name and a help page. Switch changes are
 * debounced through uiHandler and then go through handleSwitchChangeInternal, which may first ask
 * to turn on Wi-Fi before persisting the switch, updating the notification and rows, and starting
 * or stopping sharing via MediaShareManager. The fields sharedFolderPath, musicSelected,
 * imageSelected, videoSelected and deviceName are the state passed on every restart, so each
 * dialog or result handler updates them before calling changeMediaShareStatus. Results of the
 * folder picker, permission requests and Wi-Fi settings all return through onActivityResult or
 * onRequestPermissionsResult, keyed by request code.
 */
package com.vivo.upnpserver.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ScrollView;

import com.torviria.widget.components.switches.VLoadingMoveBoolButton;
import com.torviria.widget.components.switches.VMoveBoolButton;
import com.torviria.widget.dialog.h_2;
import com.torviria.widget.edittext.VEditText;
import com.torviria.widget.listitem.VListContent;
import com.vivo.upnpserver.R;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.bean.SharedTypeBean;
import com.vivo.upnpserver.events.MediaShareStateEvent;
import com.vivo.upnpserver.events.EventBus;
import com.vivo.upnpserver.report.bean.SwitchStatusPageReportBean;
import com.vivo.upnpserver.utils.AccessibilityUtils;
import com.vivo.upnpserver.utils.AppConstants;
import com.vivo.upnpserver.utils.NetworkUtils2;
import com.vivo.upnpserver.utils.CommonUtils;
import com.vivo.upnpserver.utils.LogBufferUtils;
import com.vivo.upnpserver.utils.DialogUtil;
import com.vivo.upnpserver.utils.ListContentStyles;
import com.vivo.upnpserver.utils.Logger2;
import com.vivo.upnpserver.utils.PermissionUtils;
import com.vivo.upnpserver.utils.FlavorDialogUtils;
import com.vivo.upnpserver.utils.UpnpMediaShareUtils;
import app.cast.MediaShareManager;
import app.report.EventTracker;

import java.util.List;

import callback.CastStateCallback;
import callback.ClickAction;
import callback.DialogCallback;
import callback.PermissionCallback;

public class MediaShareActivity extends ToolbarActivity implements View.OnClickListener, CastStateCallback {
    private static final String TAG = "MediaShareActivity";
    /**
     * Request code for SetSharedFolderActivity; onActivityResult only reads the chosen folder when
     * this code returns with RESULT_OK, and the literal 1 used in the other start calls is the
     * same value.
     */
    private static final int CO_BROWSE_REQUEST_CODE = 1;
    private VListContent shareSwitchItem;
    private VLoadingMoveBoolButton shareSwitch;
    private VListContent folderItem;
    private VListContent typeItem;
    private VListContent deviceNameItem;
    private VListContent helpItem;
    private h_2 typeDialog;
    private h_2 deviceNameDialog;
    /**
     * These three flags start false, are set from the stored types in initData, are rebuilt in
     * saveSelectedTypes and are passed to startMediaShare2 on every restart.
     */
    private boolean musicSelected = false;
    private boolean imageSelected = false;
    private boolean videoSelected = false;
    private String deviceName;
    /**
     * Must begin with AppConstants.EXTERNAL_STORAGE_PATH, because the summary code cuts that many
     * characters off the front with substring.
     */
    private String sharedFolderPath;
    /**
     * Latest switch position, read when the delayed MSG_DELAY_SWITCH message runs so only the
     * final state is applied.
     */
    private boolean mediaShareEnabled;
    private VEditText deviceNameEdit;
    /**
     * Sent to the caller as the result code together with the switch state, and also checked as a
     * request code in onActivityResult; it shares 1002 with MSG_UPDATE_STATUS, but message codes
     * and result codes are never compared with each other.
     */
    private static final int RESULT_CODE_NOTIFICATION = 1002;
    private static final int MSG_UPDATE_STATUS = 1002;
    private static final int MSG_DELAY_SWITCH = 1003;
    private BroadcastReceiver localeReceiver;

    /**
     * Bound to the main looper so both messages touch views on the UI thread; it is cleared and
     * set to null in onDestroy.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Posted one second after a MediaShareStateEvent arrives; it shows the off subtitle
            // and makes the three settings rows visible.
            if (msg.what == MSG_UPDATE_STATUS) {
                shareSwitchItem.setSubtitle(getString(R.string.media_share_off));
                setFolderItemsVisible(true);
                shareSwitch.g();
            } else if (msg.what == MSG_DELAY_SWITCH) {
                handleSwitchChangeInternal(mediaShareEnabled);
            }
        }
    };

    /**
     * Both callbacks end in b, so a state change reported either way takes the same debounce path.
     */
    private VMoveBoolButton.n_2 checkedChangeListener = new VMoveBoolButton.n_2() {
        @Override
        public void a(boolean b) {
            b(shareSwitch.getMoveBoolButton(), b);
        }

        @Override
        public void b(VMoveBoolButton vMoveBoolButton, boolean isChecked) {
            Logger2.log(TAG, " onCheckedChanged" + "   isChecked = " + isChecked);
            // Each change replaces any pending MSG_DELAY_SWITCH and posts a new one 250 ms later,
            // e.g. on then off within 100 ms runs handleSwitchChangeInternal once, with false.
            mediaShareEnabled = isChecked;
            // 取消之前的延迟操作
            uiHandler.removeMessages(MSG_DELAY_SWITCH);

            // 延迟执行 switch 逻辑
            uiHandler.sendEmptyMessageDelayed(MSG_DELAY_SWITCH, 250);
            // Reports the new state as "1" for on and "0" for off together with the page name.
            EventTracker.trackSingleEvent("A108|10094",
                    new SwitchStatusPageReportBean("0",
                            isChecked ? "1" : "0",
                            getString(R.string.media_share),
                            MediaShareActivity.class.getSimpleName()));
            // Keeps the row's spoken description in step with the new state, because the inner
            // button is hidden from accessibility services.
            AccessibilityUtils.setSwitchAccessibility(shareSwitchItem,
                    getString(R.string.media_share_switch_title),
                    getString(R.string.media_share_off),
                    isChecked);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_share);
        // Type names are shown as localized text, so the summary is rebuilt whenever the system
        // locale changes.
        localeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
                    // 区域变化时执行刷新
                    refreshTypeSummary();
                }
            }
        };
        IntentFilter localeFilter = new IntentFilter();
        localeFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        // From API 34 a receiver registered at runtime must state whether it is exported; 4 is
        // Context.RECEIVER_NOT_EXPORTED.
        if (Build.VERSION.SDK_INT >= 34) {
            registerReceiver(localeReceiver, localeFilter,4);
        }else {
            registerReceiver(localeReceiver, localeFilter);
        }
        // Views must exist before initData writes summaries into them; the event bus and network
        // observer registered next are removed again in onDestroy.
        initViews();
        initData();
        EventBus.getDefault().register(this);
        UpnpApplication.getInstance().addNetObserver(this);
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        String title = this.getResources().getString(R.string.media_share);
        toolbar.setTitle(title);
        toolbar.setNavigationIcon(3909);
        // Returns the switch state to the caller with result code 1002, the same as onBackPressed.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent csIntent = new Intent();
                csIntent.putExtra("mediashare_switcher_status", shareSwitch.k());
                setResult(RESULT_CODE_NOTIFICATION, csIntent);
                finish();
            }
        });
        toolbar.bringToFront();
        setupToolbarBackground(toolbar);
        ScrollView scrollView = findViewById(R.id.scroll_view);
        bindToolbarHeight(toolbar, findViewById(R.id.continer));
        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int i, int i1, int i2, int i3) {
                titleHelper.onScroll(scrollView, toolbar, null, MediaShareActivity.this);
                updateTitleDivider(scrollView);
            }
        });

        shareSwitchItem = findViewById(R.id.share_switch);
        folderItem = findViewById(R.id.folder_new);
        folderItem.setOnClickListener(this);
        typeItem = findViewById(R.id.type_settings);
        typeItem.setOnClickListener(this);
        deviceNameItem = findViewById(R.id.sub_item_device_name);
        deviceNameItem.setOnClickListener(this);
        helpItem = findViewById(R.id.sub_item_help);
        helpItem.setOnClickListener(this);

        // Tapping anywhere on the row is forwarded to the switch, so the row and the switch fire
        // the same listener.
        shareSwitch = (VLoadingMoveBoolButton) shareSwitchItem.getSwitchView();
        shareSwitch.setOnBBKCheckedChangeListener(checkedChangeListener);
        shareSwitchItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareSwitch.performClick();
            }
        });
        // The inner button is neither focusable nor visible to accessibility services, leaving the
        // row as the single target whose description setSwitchAccessibility sets.
        shareSwitch.getMoveBoolButton().setFocusable(false);
        shareSwitch.getMoveBoolButton().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        // 监听toolbar的高度变化
        toolbar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removes itself first so the minimum height is set only once, after the first
                // layout gives the toolbar its real measured height.
                toolbar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                //适配标题和副标题情况下toolbar高度变化情况
                CommonUtils.setMinimumHeightForScreen(MediaShareActivity.this, findViewById(R.id.continer), toolbar.getMeasuredHeight());
            }
        });
        ListContentStyles.applyCardStyle(shareSwitchItem, 2);
        ListContentStyles.applyCardStyle(folderItem, 3);
        ListContentStyles.applyCardStyle(typeItem, 3);
        ListContentStyles.applyCardStyle(deviceNameItem, 3);
        ListContentStyles.applyCardStyle(helpItem, 4);
    }

    private void initData() {
        // The switch shows on only if the stored switch is on and Wi-Fi is open; a stored on with
        // Wi-Fi off shows off and hides the rows, without changing the stored value.
        boolean mediaShareOn = UpnpMediaShareUtils.isMediaShareSwitchOn(getApplicationContext()) && CommonUtils.isWifiOpen(getApplicationContext());
        ((VLoadingMoveBoolButton) shareSwitchItem.getSwitchView()).setChecked(mediaShareOn);
        AccessibilityUtils.setSwitchAccessibility(shareSwitchItem,
                getString(R.string.media_share_switch_title),
                getString(R.string.media_share_off),
                mediaShareOn);
        mediaShareEnabled = mediaShareOn;
        setFolderItemsVisible(mediaShareOn);
        LogBufferUtils.logWithTag(TAG, "initData mediaShareStatus" + mediaShareOn);
        sharedFolderPath = UpnpMediaShareUtils.getSharedFolderPath(getApplicationContext());
        // Summary is a storage-type prefix plus the path below external storage; if the path
        // equals EXTERNAL_STORAGE_PATH the suffix is empty.
        folderItem.setSummary(getString(
                CommonUtils.isEmulatedStorage()
                        ? R.string.media_shared_item_prefix_tablet
                        : R.string.media_shared_item_prefix_mobile) +
                sharedFolderPath.substring(AppConstants.EXTERNAL_STORAGE_PATH.length()));
        refreshTypeSummary();
        List<SharedTypeBean> sharedTypeBeans = UpnpMediaShareUtils.getSharedTypes(getApplicationContext());
        // Ids 0, 1 and 2 map to music, image and video; any other id is ignored, and the flags are
        // only ever set to true here.
        for (int i = 0; i < sharedTypeBeans.size(); i++) {
            switch (sharedTypeBeans.get(i).getId()) {
                case 0:
                    musicSelected = true;
                    break;
                case 1:
                    imageSelected = true;
                    break;
                case 2:
                    videoSelected = true;
                    break;
            }
        }
        deviceName = UpnpMediaShareUtils.getDeviceName(getApplicationContext());
        deviceNameItem.setSummary(deviceName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.folder_new:
                // Without storage access, Android 13 and later request all-files access (request
                // code 3) and earlier versions request READ_EXTERNAL_STORAGE (request code 1002);
                // both routes open the folder picker once access is granted.
                if (!PermissionUtils.hasStoragePermission(this)) {
                    Logger2.log(TAG, "  no permission  READ_PHONE_STATE  ");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        CommonUtils.requestAllFilesAccess(this, 3);
                    } else {
                        PermissionUtils.requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, 1002, this);
                    }
                } else {
                    Intent intent = new Intent(getApplicationContext(), SetSharedFolderActivity.class);
                    startActivityForResult(intent, CO_BROWSE_REQUEST_CODE);
                }
                break;
            case R.id.type_settings:
                showTypeDialog();
                break;
            case R.id.sub_item_device_name:
                showDeviceNameDialog();
                break;
            case R.id.sub_item_help:
                Intent intent1 = new Intent(MediaShareActivity.this, MediaShareHelpActivity.class);
                startActivity(intent1);
                break;
        }
    }

    /**
     * Builds a new dialog on each call, preloaded with the stored name and the cursor placed at
     * its end.
     */
    private void showDeviceNameDialog() {
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_device_name, null);
        deviceNameEdit = dialogView.findViewById(R.id.device_name_edit);

        // 获取当前设备名并设置到编辑框
        String currentDeviceName = UpnpMediaShareUtils.getDeviceName(getApplicationContext());
        if (!TextUtils.isEmpty(currentDeviceName)) {
            deviceNameEdit.setText(currentDeviceName);
            deviceNameEdit.setSelection(currentDeviceName.length());
        }

        deviceNameDialog = new com.torviria.widget.dialog.i_2(this, -2)
                .H(R.string.media_share_item_name)
                .J(dialogView)
                .E(getResources().getString(R.string.storage_key_confirm),  (dialog, which) -> saveDeviceName(dialog, which))
                .y(getResources().getString(R.string.storage_key_cancel), (dialog, which) -> dismissDialog(dialog, which))
                .c();
        deviceNameDialog.q(true);
        // The watcher reads deviceNameDialog, so it is attached only after the dialog has been
        // built.
        deviceNameEdit.addTextChangedListener(deviceNameWatcher);
        // 显示对话框
        deviceNameDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                showKeyboardFor(deviceNameEdit);
            }
        });
        deviceNameDialog.show();
    }

    /**
     * Enables the view obtained with -1 only while the trimmed text is non-empty, so a name of
     * only spaces turns it off.
     */
    private TextWatcher deviceNameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            boolean canEnable = !deviceNameEdit.getText()
                    .toString()
                    .trim()
                    .isEmpty();

            deviceNameDialog.f(-1).setEnabled(canEnable);
        }
    };

    /**
     * Waits 300 ms before focusing the editor and forcing the keyboard open; ADJUST_PAN shifts the
     * window instead of resizing it.
     */
    private void showKeyboardFor(VEditText editor) {
        editor.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 始终显示软键盘并平移窗口
                MediaShareActivity.this.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE |
                                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                // 显式激活输入法
                editor.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(editor, InputMethodManager.SHOW_FORCED);
            }
        }, 300);
    }

    private void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Saves the untrimmed text after truncation, then updates deviceName before
     * changeMediaShareStatus, because the restart reads that field.
     */
    private void saveDeviceName(DialogInterface dialog, int which) {
        String newName = deviceNameEdit.getText().toString();
        // 使用独立方法进行截断处理
        newName = truncateDeviceName(newName);
        // 获取SharedPreferences并保存名称
        SharedPreferences sharedPref = getSharedPreferences("media_shared_sp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("media_shared_device_name", newName);
        editor.apply();  // 使用apply()异步保存
        // 更新UI和内部状态
        deviceName = newName;  // 直接使用处理后的名称
        changeMediaShareStatus(true);
        deviceNameItem.setSummary(deviceName);
        dialog.dismiss();
    }

    /**
     * 设备名称截断处理
     * @param name 原始设备名称
     * @return 处理后的名称
     */
    private String truncateDeviceName(String name) {
        // Null passes through; a 300-character name becomes its first 255 characters plus "...",
        // 258 characters in all.
        if (name == null) {
            return null;
        }
        // 长度校验与截断
        final int MAX_LENGTH = 255;
        return name.length() > MAX_LENGTH
                ? name.substring(0, MAX_LENGTH) + "..."
                : name;
    }

    /**
     * Starting passes the current field values, so callers must update folder, type flags and name
     * before calling this.
     */
    private void changeMediaShareStatus(boolean isSwitchOpen) {
        Logger2.log(TAG, " changeMediaShareStatus" + " ,isSwitchOpen " + isSwitchOpen);
        LogBufferUtils.logWithTag(TAG, " changeMediaShareStatus" + " ,isSwitchOpen " + isSwitchOpen);
        if (isSwitchOpen) {
            MediaShareManager.getInstance().startMediaShare2(getApplicationContext(), sharedFolderPath, musicSelected, imageSelected, videoSelected, deviceName);
        } else {
            MediaShareManager.getInstance().stopMediaShare2();
        }
    }

    /**
     * Check marks come from the stored flags, and selectedItems is the list returned by
     * getSharedTypes, changed in place while boxes are ticked and written to storage only on
     * confirm.
     */
    public void showTypeDialog() {
        List<SharedTypeBean> mediaShareTypes = UpnpMediaShareUtils.getSharedTypes(getApplicationContext());
        final List<SharedTypeBean> selectedItems = mediaShareTypes;
        String[] typeItems = getResources().getStringArray(R.array.media_share_type);
        final SharedPreferences sharedPref = getSharedPreferences("media_shared_types", Context.MODE_PRIVATE);
        // 创建对话框
        com.torviria.widget.dialog.i_2 builder = new com.torviria.widget.dialog.i_2(this, -5);
        builder.I(this.getResources().getString(R.string.media_type_settiing_title));
        // 设置多选列表
        boolean[] flags = UpnpMediaShareUtils.getSharedTypeFlags(getApplicationContext());
        builder.w(typeItems, flags,
                (dialog, which, isChecked) -> onTypeItemChecked(selectedItems, typeItems, dialog, which, isChecked)
        );
        builder.E(getResources().getString(R.string.storage_key_confirm),  (dialog, which) -> saveSelectedTypes(sharedPref, selectedItems, typeItems, dialog, which));
        builder.y(getResources().getString(R.string.storage_key_cancel), (dialog, which) -> cancelTypeDialog(dialog, which));
        typeDialog = builder.c();
        typeDialog.q(true);
        typeDialog.show();
    }

    /**
     * Removal matches by SharedTypeBean equality on a new bean built from the same index and
     * label.
     */
    private static void onTypeItemChecked(List<SharedTypeBean> selItems, String[] items, DialogInterface dialog, int which, boolean isChecked) {
        if (isChecked) {
            selItems.add(new SharedTypeBean(which, items[which]));
        } else {
            selItems.remove(new SharedTypeBean(which, items[which]));
        }
    }

    private void cancelTypeDialog(DialogInterface dialog, int which) {
        typeDialog.dismiss();
    }

    /**
     * Clears the whole preference file and rewrites one key per selected type; an empty selection
     * leaves the file empty and all three flags false, yet sharing is still restarted.
     */
    private void saveSelectedTypes(SharedPreferences sharedPref, List<SharedTypeBean> selItems, String[] items, DialogInterface dialog, int which) {
        resetTypeFlags();
        // 保存选中的类型到SharedPreferences
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.clear();
        for (int i = 0; i < selItems.size(); i++) {
            switch (selItems.get(i).getId()) {
                case 0:
                    editor.putString("media_shared_type_music", items[0]);
                    musicSelected = true;
                    break;
                case 1:
                    editor.putString("media_shared_type_image", items[1]);
                    imageSelected = true;
                    break;
                case 2:
                    editor.putString("media_shared_type_video", items[2]);
                    videoSelected = true;
                    break;
            }
        }
        editor.apply();
        // 改变共享类型
        changeMediaShareStatus(true);
        refreshTypeSummary();
        typeDialog.dismiss();
    }

    private void resetTypeFlags() {
        musicSelected = false;
        imageSelected = false;
        videoSelected = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the 1002 request, the folder picker opens only if READ_EXTERNAL_STORAGE is now
        // granted.
        if (requestCode == RESULT_CODE_NOTIFICATION) {
            if (PermissionUtils.isPermissionGranted(Manifest.permission.READ_EXTERNAL_STORAGE, this)) {
                startActivityForResult(new Intent(getApplicationContext(), SetSharedFolderActivity.class), 1);
            }
        }
        // Return from the all-files access request; the picker opens only if that access is now
        // granted.
        if (requestCode == 3) {
            if (CommonUtils.hasAllFilesAccess()) {
                startActivityForResult(new Intent(getApplicationContext(), SetSharedFolderActivity.class), 1);
            }
        }
        if (requestCode == CO_BROWSE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            //读取当前显示的共享文件夹路径
            CharSequence path = folderItem.getSummaryView().getText();
            //提取从第一个"/"开始的路径部分
            int indexNum = path.toString().indexOf("/");
            if (indexNum != -1) {
                path = path.subSequence(indexNum, path.length());
                path = AppConstants.EXTERNAL_STORAGE_PATH + path;
            } else {
                path = AppConstants.EXTERNAL_STORAGE_PATH;
            }
            SharedPreferences sharedPref = getSharedPreferences("media_shared_sp", Context.MODE_PRIVATE);
            String sharedFolderPath = sharedPref.getString("PreferenceKeySharedFolderPath", AppConstants.EXTERNAL_STORAGE_PATH);
            // When the rebuilt path differs from the stored one, the stored value is written back,
            // copied into the field and sharing restarted with it.
            if (!path.equals(sharedFolderPath)) { //与sharedFolderPath不同，说明已被修改，更新sharedFolderPath
                // 记录文件共享路径到SharedPreferences
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("PreferenceKeySharedFolderPath", sharedFolderPath);
                editor.apply();

                this.sharedFolderPath = sharedFolderPath;
                changeMediaShareStatus(true);

                if (CommonUtils.isRtlLayout()) {
                    StringBuilder builder = new StringBuilder();
                    // 仅处理相对路径部分（排除EXTERNAL_STORAGE_PATH）
                    String relativePath = sharedFolderPath.substring(AppConstants.EXTERNAL_STORAGE_PATH.length());
                    String[] segments = relativePath.split("/");

                    for (int i = 0; i < segments.length; i++) {
                        builder.append("\u200F").append(segments[i]).append("/");
                    }

                    // 移除末尾斜杠
                    String rtlPath = builder.toString();
                    if (segments.length > 0) {
                        rtlPath = rtlPath.substring(0, rtlPath.length() - 1);
                    }

                    folderItem.setSummary(getString(
                            CommonUtils.isEmulatedStorage()
                                    ? R.string.media_shared_item_prefix_tablet
                                    : R.string.media_shared_item_prefix_mobile) +
                            rtlPath);
                } else {
                    folderItem.setSummary(getString(
                            CommonUtils.isEmulatedStorage()
                                    ? R.string.media_shared_item_prefix_tablet
                                    : R.string.media_shared_item_prefix_mobile) +
                            sharedFolderPath.substring(AppConstants.EXTERNAL_STORAGE_PATH.length()));
                }
            }
        }
        // Return from Wi-Fi settings: sharing is switched on only if Wi-Fi is now open, otherwise
        // the switch is set back to off.
        if (requestCode == 2) {
            //从WIFI设置页返回后，WIFI已开启才能共享文件
            if (CommonUtils.isWifiOpen(MediaShareActivity.this)) {
                UpnpMediaShareUtils.setMediaShareSwitch(getApplicationContext(), true);
                updateSwitchState(true);
                changeMediaShareStatus(true);
                shareSwitch.setChecked(true);
            } else {
                shareSwitch.setChecked(false);
            }
        }
    }

    /**
     * Reads the stored types and joins their names into the row summary.
     */
    private void refreshTypeSummary() {
        // 获取共享类型列表
        List<SharedTypeBean> typeBeans = UpnpMediaShareUtils.getSharedTypes(getApplicationContext());
        // 拼接类型名称
        String typeStr = UpnpMediaShareUtils.joinTypeNames(typeBeans);
        Logger2.log(TAG, "typeStr===>" + typeStr);
        // 更新UI显示
        typeItem.setSummary(typeStr);
    }

    /**
     * The help row is left out, so it stays visible whatever the switch state.
     */
    private void setFolderItemsVisible(boolean visible) {
        int visible2 = visible ? View.VISIBLE : View.GONE;
        folderItem.setVisibility(visible2);
        typeItem.setVisibility(visible2);
        deviceNameItem.setVisibility(visible2);
    }

    /**
     * Turning on with Wi-Fi off asks first; confirming enables Wi-Fi directly, or if that fails
     * opens Wi-Fi settings with request code 2, whose result onActivityResult handles.
     */
    private void handleSwitchChangeInternal(boolean isSwitchOpen) {
        if (isSwitchOpen && !CommonUtils.isWifiOpen(getApplicationContext())) {
            DialogUtil.showConfirmDialog(false,
                    MediaShareActivity.this,
                    getString(R.string.open_wifi_title),
                    getString(R.string.storage_key_cancel),
                    getString(R.string.open_wifi_bt_txt),
                    getString(R.string.open_wifi_confirm), new DialogCallback() {
                        @Override
                        public void onConfirm() {
                            if (CommonUtils.enableWifi(MediaShareActivity.this)) {
                                //去开启文件共享并修改在线状态
                                UpnpMediaShareUtils.setMediaShareSwitch(getApplicationContext(), true);
                                updateSwitchState(true);
                                changeMediaShareStatus(true);
                                shareSwitch.setChecked(true);
                            } else {
                                Intent wifiIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                startActivityForResult(wifiIntent, 2);
                            }
                        }

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    });
        } else {
            Logger2.log(TAG, " switchChange" + "   isChecked = " + isSwitchOpen);
            // Persists the switch, updates notification and rows, starts or stops sharing, then
            // sets the switch to match.
            UpnpMediaShareUtils.setMediaShareSwitch(getApplicationContext(), isSwitchOpen);
            updateSwitchState(isSwitchOpen);
            changeMediaShareStatus(isSwitchOpen);
            shareSwitch.setChecked(isSwitchOpen);
        }
    }

    /**
     * On shows the sharing notification and the on subtitle; off announces the change to
     * accessibility users, shows the off subtitle and cancels the notification.
     */
    private void updateSwitchState(boolean isChecked) {
        if (isChecked) {
            CommonUtils.showMediaShareNotification2(this);
            shareSwitch.q();
            shareSwitchItem.setSubtitle(getResources().getString(R.string.media_share_on));
        } else {
            if (AccessibilityUtils.isAccessibilityEnabled()) {
                AccessibilityUtils.sendAnnouncement(shareSwitchItem.getSwitchView(), getString(R.string.media_share_turned_off));
            }
            shareSwitchItem.setSubtitle(getResources().getString(R.string.media_share_off));
            CommonUtils.cancelMediaShareNotification2(this);
        }
        setFolderItemsVisible(isChecked);
    }

    @Override
    public void onNetworkStateChanged(boolean isConnected) {
        // Only the switch, subtitle, rows and notification change on disconnect; the stored switch
        // value is not written here.
        if (!isConnected) {
            shareSwitch.setChecked(false);
            updateSwitchState(false);
        }
    }
    @Override
    public void onBackPressed() {
        Intent csIntent = new Intent();
        csIntent.putExtra("mediashare_switcher_status", shareSwitch.k());
        setResult(RESULT_CODE_NOTIFICATION, csIntent);
        super.onBackPressed();
    }

    /**
     * The null check covers events arriving after onDestroy has cleared uiHandler.
     */
    public final void onBusEvent(MediaShareStateEvent event) {
        if (uiHandler != null) {
            uiHandler.sendEmptyMessageDelayed(MSG_UPDATE_STATUS, 1000);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If network use is not yet cleared, asks for consent: allowing records it and starts
        // network setup, refusing closes the screen, and the link opens the disclaimer page.
        if (!CommonUtils.isNetworkReady(this)) {
            FlavorDialogUtils.showPrivacyComplianceDialog(this, new PermissionCallback() {
                @Override
                public void onAllowed() {
                    CommonUtils.markNewNetworkAccess(MediaShareActivity.this);
                    NetworkUtils2.init(MediaShareActivity.this);
                }

                @Override
                public void onRefused() {
                    finish();
                }
            }, new ClickAction() {
                @Override
                public void onClick() {
                    Intent intent = new Intent(MediaShareActivity.this, DisClaimerActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger2.log(TAG, "onRequestPermissionsResult()  ");
        if (requestCode == 1002) {
            // An empty grantResults array counts as a denial; when no rationale may be shown, e.g.
            // after "don't ask again", a permission dialog is shown with the same code 1002.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(getApplicationContext(), SetSharedFolderActivity.class);
                startActivityForResult(intent, CO_BROWSE_REQUEST_CODE);
            } else {
                Logger2.log(TAG, "read storage permission refused");
                if (!PermissionUtils.shouldShowRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    PermissionUtils.showPermissionDialog(1002, this, false);
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes any permission dialog so it does not outlive the visible screen.
        PermissionUtils.dismissPermissionDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending delayed messages are dropped and the handler set to null, so a late bus event
        // posts nothing to a destroyed screen.
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }

        if (localeReceiver != null ) {
            unregisterReceiver(localeReceiver);
            localeReceiver = null;
        }

        if (deviceNameDialog != null) {
            deviceNameDialog.dismiss();
        }

        UpnpApplication.getInstance().removeNetObserver(this);
        EventBus.getDefault().unregister(this);
    }
}
