/*
 * Builds a menu of scenes. onCreate sets the layout, then initViews inflates one of two
 * scroll-view stubs, wires the toolbar and fills six list entries, each with a title, description
 * and icon. Only the image, file and music entries get an action label that uses this activity as
 * click listener. onClick tells those labels apart by their text, starts an outside activity
 * through openImageManager, openFileManager or openMusic, and then records a tracking event. The
 * scrollView field is set in initViews and read by the toolbar title listener through
 * getScrollView.
 */
package com.vivo.upnpserver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torviria.widget.toolbar.VToolbar;
import com.vivo.upnpserver.R;
import com.vivo.upnpserver.utils.Logger2;
import com.vivo.upnpserver.utils.AppUtils;
import com.vivo.upnpserver.utils.AppConstants;

import app.report.EventTracker;

public class SceneActivity extends BaseActivity implements View.OnClickListener {
    private static String TAG = "SceneActivity";
    private VToolbar toolbar;
    private ScrollView scrollView;
    private View imageItem;
    private View fileItem;
    private View musicItem;
    private View helpItem;
    private View settingItem;
    private View scanItem;

    /**
     * Static accessor that the anonymous title listener uses to reach scrollView; it returns
     * whatever initViews last assigned, so it yields null if called before initViews has run.
     */
    static ScrollView getScrollView(SceneActivity scene) {
        return scene.scrollView;
    }

    /**
     * Must run after setContentView, because every lookup here, the stubs included, searches the
     * activity's content view.
     */
    private void initViews() {
        ViewStub stub;
        // Exactly one stub is inflated, chosen by the foldable check; the scroll_view lookup runs
        // after inflation, so whichever layout is inflated must contain that id or scrollView
        // stays null.
        if (AppUtils.isFoldableDevice()) {
            stub = (ViewStub) findViewById(R.id.scroll_view_foldable_vs);
        } else {
            stub = (ViewStub) findViewById(R.id.scroll_view_vs);
        }
        stub.inflate();
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        toolbar = (VToolbar) findViewById(2131297192);
        // Binding scrollView to the toolbar happens only on the new UI version, and it relies on
        // scrollView having been found just above.
        if (AppUtils.isNewUiVersion()) {
            AppUtils.bindScrollViewToToolbar(scrollView, toolbar);
        }
        toolbar.setTitle(getResources().getString(2131756389));
        toolbar.setNavigationIcon(3909);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SceneActivity.this.onBackPressed();
            }
        });
        toolbar.setOnTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtils.isNewUiVersion()) {
                    // Use the system scroll view's animated scroll-to-top when it provides one
                    try {
                        // getMethod finds only public methods, inherited ones included; a missing
                        // method or a failure inside the call both land in the catch below.
                        SceneActivity.getScrollView(SceneActivity.this).getClass().getMethod("scrollTopBack").invoke(SceneActivity.getScrollView(SceneActivity.this));
                        return;
                    } catch (Exception e) {
                        Logger2.warn(ScrollView.class.getSimpleName(), " " + e.getMessage());
                        // Fallback path, the same fullScroll call used when the new UI version is
                        // off; each branch returns so only one scroll runs per tap.
                        SceneActivity.getScrollView(SceneActivity.this).fullScroll(33);
                        return;
                    }
                }
                SceneActivity.getScrollView(SceneActivity.this).fullScroll(33);
            }
        });
        this.imageItem = findViewById(R.id.image_item);
        this.fileItem = findViewById(R.id.file_item);
        this.musicItem = findViewById(R.id.music_item);
        this.helpItem = findViewById(R.id.help_item);
        this.settingItem = findViewById(R.id.setting_item);
        // The scan entry is held both in this local and in the scanItem field; both refer to the
        // same view.
        View findViewById = findViewById(R.id.scan_item);
        this.scanItem = findViewById;
        // When PC media is unsupported, the setting and scan entries get visibility value 8, but
        // they are still filled with text and icons below, so their child lookups must still
        // succeed.
        if (!AppUtils.isPcMediaSupported()) {
            this.settingItem.setVisibility(8);
            findViewById.setVisibility(8);
        }
        ((TextView) this.imageItem.findViewById(R.id.item_title)).setText(getResources().getString(R.string.image_title));
        ((TextView) this.imageItem.findViewById(R.id.item_description)).setText(getResources().getString(R.string.scene_image_description));
        ((ImageView) this.imageItem.findViewById(R.id.icon_view)).setImageResource(R.drawable.list_icon_picture);
        // Only the three action labels (image, file, music) get this activity as click listener;
        // the help, setting and scan entries have none attached here.
        TextView imageAction = (TextView) this.imageItem.findViewById(R.id.action_text);
        imageAction.setText(getResources().getString(R.string.image_action));
        imageAction.setOnClickListener(this);
        ((TextView) this.fileItem.findViewById(R.id.item_title)).setText(getResources().getString(R.string.cloud_storage));
        ((TextView) this.fileItem.findViewById(R.id.item_description)).setText(getResources().getString(R.string.cloud_storage_description));
        ImageView fileIcon = (ImageView) this.fileItem.findViewById(R.id.icon_view);
        fileIcon.setImageResource(R.drawable.list_icon_cloud_storage);
        // Only the file entry's icon is passed through AppUtils.setNightMode, with argument 0.
        AppUtils.setNightMode(fileIcon, 0);
        TextView fileAction = (TextView) this.fileItem.findViewById(R.id.action_text);
        fileAction.setText(getResources().getString(R.string.file_action));
        fileAction.setOnClickListener(this);
        ((TextView) this.musicItem.findViewById(R.id.item_title)).setText(getResources().getString(R.string.music_title));
        ((TextView) this.musicItem.findViewById(R.id.item_description)).setText(getResources().getString(R.string.music_description));
        ((ImageView) this.musicItem.findViewById(R.id.icon_view)).setImageResource(R.drawable.list_icon_music);
        TextView musicAction = (TextView) this.musicItem.findViewById(R.id.action_text);
        musicAction.setText(getResources().getString(R.string.music_action));
        musicAction.setOnClickListener(this);
        ((TextView) this.helpItem.findViewById(R.id.item_title)).setText(getResources().getString(R.string.help));
        ((TextView) this.helpItem.findViewById(R.id.item_description)).setText(getResources().getString(R.string.help_description));
        ((ImageView) this.helpItem.findViewById(R.id.icon_view)).setImageResource(R.drawable.icon_instructions);
        ((TextView) this.settingItem.findViewById(R.id.item_title)).setText(getResources().getString(R.string.setting_title));
        ((TextView) this.settingItem.findViewById(R.id.item_description)).setText(AppUtils.isFoldableDevice() ? getResources().getString(R.string.setting_description_xfold) : getResources().getString(R.string.setting_description));
        ((ImageView) this.settingItem.findViewById(R.id.icon_view)).setImageResource(R.drawable.list_icon_setting);
        ((TextView) this.scanItem.findViewById(R.id.item_title)).setText(getResources().getString(R.string.media_switch_to_pc));
        ((TextView) this.scanItem.findViewById(R.id.item_description)).setText(getResources().getString(R.string.scan_qrcode_switch_media));
        ((ImageView) this.scanItem.findViewById(R.id.icon_view)).setImageResource(R.drawable.icon_scan);
    }

    /**
     * setAction replaces the MAIN action given to the constructor, so only the custom file manager
     * action resolves the target, with a "from" extra naming this app's package. Any exception,
     * such as no activity matching the action, is logged and swallowed, which also skips the
     * transition override.
     */
    public void openFileManager() {
        try {
            Logger2.info(TAG, "intent to file manager");
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.setAction("com.vivo.filemanager.intent.action.FILEMANAGER_OPEN_DOCUMENT");
            intent.putExtra("from", "com.vivo.upnpserver");
            startActivity(intent);
            // Applies the app's open animations to this launch; it runs only if startActivity
            // returned normally.
            overridePendingTransition(AppConstants.ACTIVITY_OPEN_ENTER_ANIM, AppConstants.ACTIVITY_OPEN_EXIT_ANIM);
        } catch (Exception e) {
            Logger2.error(TAG, e.toString());
        }
    }

    /**
     * Starts a MAIN intent limited to the gallery package set below, with flags 268435456;
     * failures are logged and swallowed as in openFileManager.
     */
    public void openImageManager() {
        try {
            Logger2.info(TAG, "intent to image manager");
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.setPackage("com.vivo.gallery");
            intent.setFlags(268435456);
            startActivity(intent);
            overridePendingTransition(AppConstants.ACTIVITY_OPEN_ENTER_ANIM, AppConstants.ACTIVITY_OPEN_EXIT_ANIM);
        } catch (Exception e) {
            Logger2.error(TAG, e.toString());
        }
    }

    /**
     * Same pattern as openImageManager, but limited to the music package set below.
     */
    public void openMusic() {
        try {
            Logger2.info(TAG, "intent to music");
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.setPackage("com.android.bbkmusic");
            intent.setFlags(268435456);
            startActivity(intent);
            overridePendingTransition(AppConstants.ACTIVITY_OPEN_ENTER_ANIM, AppConstants.ACTIVITY_OPEN_EXIT_ANIM);
        } catch (Exception e) {
            Logger2.error(TAG, e.toString());
        }
    }

    /**
     * Dispatches by comparing the clicked label's current text with each action string resource,
     * so the three action strings must differ from each other; text that matches none does
     * nothing. The cast to TextView holds because only action_text labels are registered. Because
     * the open methods catch their own exceptions, the tracking event is sent even when the launch
     * failed.
     */
    @Override
    public void onClick(View view) {
        String text = ((TextView) view).getText().toString();
        if (text.equals(getResources().getString(R.string.image_action))) {
            openImageManager();
            EventTracker.trackSingleEvent("A108|14|1|10", null);
        } else if (text.equals(getResources().getString(R.string.file_action))) {
            openFileManager();
            EventTracker.trackSingleEvent("A108|14|2|10", null);
        } else if (text.equals(getResources().getString(R.string.music_action))) {
            openMusic();
            EventTracker.trackSingleEvent("A108|14|3|10", null);
        }
    }

    /**
     * setContentView has to come before initViews, which looks up the stubs and views of this
     * layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene);
        initViews();
    }
}
