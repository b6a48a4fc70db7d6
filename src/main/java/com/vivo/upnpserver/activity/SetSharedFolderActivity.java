/*
 * Lets the user browse external storage and choose a folder to share. Listing runs on the
 * application's task executor, and results are posted through mainHandler to the main thread,
 * which refills the adapter, sorts directories first and updates the breadcrumb bar. currentPath
 * is the shared state: list taps, crumb clicks and back presses change it and then call
 * loadFileList. The confirm button returns it as a file Uri result and saves it under
 * "PreferenceKeySharedFolderPath" in "media_shared_sp", and onResume reads that value while
 * currentPath is still empty. Receivers registered in onCreate and removed in onDestroy close the
 * screen when internal storage is ejected or Wi-Fi is disabled.
 */
package com.vivo.upnpserver.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.torviria.widget.toolbar.VToolbar;
import com.vivo.upnpserver.R;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.utils.AppConstants;
import com.vivo.upnpserver.utils.BreadcrumbsView;
import com.vivo.upnpserver.utils.Logger2;
import com.vivo.upnpserver.utils.PermissionUtils;
import com.vivo.upnpserver.utils.UpnpUtils;

import app.task.TaskExecutor;
import ui.adapter.FileListAdapter;

import java.io.File;
import java.lang.reflect.Method;
import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Locale;

public class SetSharedFolderActivity extends ToolbarActivity {
    private static final String TAG = "SetSharedFolderActivity";

    /**
     * Chinese-locale collator shared by all instances, so names are ordered by that locale's
     * collation rules instead of raw char values.
     */
    private static RuleBasedCollator collator = (RuleBasedCollator) Collator.getInstance(Locale.CHINA);

    private HorizontalScrollView pathScrollView = null;

    private LinearLayout pathLayout = null;

    private TextView pathText = null;
    
    private BreadcrumbsView pathBar = null;
    private VToolbar toolbar3 = null;

    /**
     * Empty means no folder chosen yet, and onResume then loads the saved one. The background
     * listing task may also overwrite it with the fallback root.
     */
    private String currentPath = "";

    private ListView fileListView = null;

    private TextView emptyView = null;

    private FileListAdapter fileAdapter = null;

    /**
     * Created in onCreate and nulled in onDestroy; the listing task checks it, so a listing that
     * ends after destruction posts nothing.
     */
    private Handler mainHandler = null;
    /**
     * Bottom margin given to the list while its last item is visible.
     */
    private int bottomMargin = 0;

    /**
     * Static entry point used by the toolbar title click; it simply delegates to scrollListToTop.
     */
    static void scrollToTop(SetSharedFolderActivity activity) {
        activity.scrollListToTop();

    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only directories navigate; tapping a plain file changes nothing.
            File selectedFile = fileAdapter.getItem(position);
            if (selectedFile.isDirectory()){
                currentPath = selectedFile.getPath();
                loadFileList();
            }
        }
    };

    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            File sharedFolder = new File(currentPath);
            Intent intent = new Intent();
            intent.setData(Uri.fromFile(sharedFolder));
            setResult(RESULT_OK, intent);
            SharedPreferences sp = SetSharedFolderActivity.this.getSharedPreferences("media_shared_sp", MODE_PRIVATE);
            // apply() writes in the background; onResume reads this key back the next time the
            // screen starts with an empty path.
            sp.edit().putString("PreferenceKeySharedFolderPath", currentPath).apply();
            finish();
        }
    };

    private void initPathBar() {
        pathLayout = (LinearLayout) findViewById(R.id.content_path);
        pathScrollView = (HorizontalScrollView) findViewById(R.id.scroll_view_path);
        pathText = (TextView) findViewById(R.id.path_text);
        // A crumb click jumps straight to that ancestor path and reloads the list.
        pathBar = new BreadcrumbsView(this, pathLayout, pathScrollView, pathText,
            new BreadcrumbsView.OnCrumbClickListener() {
                @Override
                public void onCrumbClick(String path) {
                    currentPath = path;
                    loadFileList();
                }
            });
        // The breadcrumb trail is rooted at the external storage path, the same root that back
        // navigation stops at.
        pathBar.initPath(AppConstants.EXTERNAL_STORAGE_PATH);
    }

    private void initViews() {
        setContentView(R.layout.activity_path_choose);
        toolbar3 = (VToolbar) findViewById(R.id.vtoolbar3);
        toolbar3.setEditMode(true);
        toolbar3.setCenterTitleText(getString(R.string.set_shared_folder));
        toolbar3.setLeftButtonText(getString(R.string.cancel));
        toolbar3.setLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar3.setRightButtonText(getString(R.string.confirm));
        toolbar3.setRightButtonClickListener(confirmClickListener);
        toolbar3.setCenterTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToTop(SetSharedFolderActivity.this);
            }
        });
        //适配底部虚拟导航键到底盖板
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.choose_path_root),
                (v, insets) -> applyWindowInsets(v, insets));
        fileListView = (ListView) findViewById(R.id.lv_files);
        emptyView = (TextView) findViewById(R.id.tv_empty);

        // Starts empty; loadFileList fills it once a path is known in onResume.
        fileAdapter = new FileListAdapter(this, new ArrayList<File>());

        fileListView.setOnItemClickListener(itemClickListener);
        fileListView.setAdapter(fileAdapter);
        fileListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Records that the end margin is already applied, so reaching the end does not
            // re-apply it on every scroll callback.
            boolean isSlidingToLast = false;
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int
                    firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The last item is visible when first + visible count equals total, e.g. first 12
                // and count 8 of 20 items. Then the margin is applied once; otherwise it is reset
                // to 0 and the flag cleared.
                if(visibleItemCount + firstVisibleItem == totalItemCount && !isSlidingToLast) {
                    isSlidingToLast = true;
                    RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) fileListView.getLayoutParams();
                    p.bottomMargin = bottomMargin ;
                    fileListView.requestLayout();
                } else if(firstVisibleItem == 0 || firstVisibleItem > 0) {
                    isSlidingToLast = false;
                    RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) fileListView.getLayoutParams();
                    p.bottomMargin = 0;
                    fileListView.requestLayout();
                }
            }
        });

        initPathBar();
    }

    private WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets) {
        // Bottom padding is added only when gesture navigation is off. The insets are returned
        // unconsumed, so other listeners still receive them.
        if (UpnpUtils.isNavigationGestureOff(this)) {
            //底部盖板适配虚拟导航键
            v.setPadding(0, 0, 0, insets.f(WindowInsetsCompat.Type.c()).d);
        }
        return insets;
    }

    private void loadFileList() {
        // Runs off the main thread; the task's return value is unused.
        UpnpApplication.getInstance().getTaskExecutor().submit(new TaskExecutor.Task<Object>() {
            @Override
            public Object call() {
                File currentFile = new File(currentPath);
                // A missing or non-directory path, such as a saved folder later deleted, falls
                // back to the external storage root. That write happens on the worker thread.
                if (!currentFile.exists() || !currentFile.isDirectory()) {
                    currentPath = AppConstants.EXTERNAL_STORAGE_PATH;
                }
                final ArrayList<File> files = UpnpUtils.listVisibleFiles(currentPath);
                if (mainHandler != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The adapter is nulled in onDestroy, so a post that arrives
                            // afterwards returns without touching any views.
                            if (fileAdapter == null) {
                                return;
                            }
                            fileAdapter.clear();
                            fileAdapter.addAll(files);
                            files.clear();
                            // Sorted with fileComparator before notifying, so the list never draws
                            // in unsorted order.
                            fileAdapter.sort(fileComparator);
                            fileAdapter.notifyDataSetChanged();
                            // The empty hint is shown for zero items; INVISIBLE keeps its layout
                            // space when there are items.
                            emptyView.setVisibility((fileAdapter.getCount() <= 0) ? View.VISIBLE : View.INVISIBLE);
                            // Updated last so the breadcrumb shows the path actually listed,
                            // including a fallback to the root.
                            pathBar.updatePath(currentPath);
                        }
                    });
                }
                return null;
            }
        });
    }

    private Comparator<File> fileComparator = new Comparator<File>() {
        @Override
        public int compare(File oFile1, File oFile2) {
            // Directories come before files, e.g. folder "b" before file "a". Within one kind,
            // full paths are collated, and since siblings share a parent, this orders them by
            // name.
            if (oFile1.isDirectory() && !oFile2.isDirectory()) {
                return -1;
            }

            if (!oFile1.isDirectory() && oFile2.isDirectory()) {
                return 1;
            }

            return collator.compare(oFile1.getPath(), oFile2.getPath());
        }
    };

    private BroadcastReceiver mediaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Placeholder for broadcasts without a data Uri, so the equals check below never sees
            // null.
            String mediaPath = "nopath";
            if (intent.getData() != null) {
                mediaPath = intent.getData().getPath();
            }
            Logger2.debug(TAG, "mMediaReceiver," + "Action = " + intent.getAction() + ",path = " + mediaPath);
            // Only an eject of the internal storage path closes this screen; other volumes are
            // ignored.
            if (mediaPath.equals(UpnpUtils.getInternalStoragePath())) {
                if (Intent.ACTION_MEDIA_EJECT.equals(intent.getAction())) {
                    //存储被弹出时直接关闭此页面
                    finish();
                }
            }
        }
    };

    private BroadcastReceiver wlanStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // A missing extra reads as UNKNOWN, which does not close the screen.
            int wlanState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
            Logger2.debug(TAG, "mWlanStateChangeReceiver,Action = " + intent.getAction() + ",wlanState = " + (wlanState == WifiManager.WIFI_STATE_DISABLED));
            if (wlanState == WifiManager.WIFI_STATE_DISABLED) {
                finish();
            }
        }
    };

    private void registerMediaReceivers() {
        IntentFilter eject = new IntentFilter();
        // Media broadcasts carry a file: data Uri, so without this scheme the filter would not
        // match them.
        eject.addDataScheme("file");
        eject.addAction(Intent.ACTION_MEDIA_EJECT);
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
			registerReceiver(mediaReceiver, eject, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mediaReceiver, eject);
		}

        IntentFilter mounted = new IntentFilter();
        // This second filter receives Wi-Fi state changes.
        mounted.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
			registerReceiver(wlanStateReceiver, mounted, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(wlanStateReceiver, mounted);
		}

    }

    /**
     * Looks up a public method named scrollTopBack on the list's runtime class by reflection. If
     * the class has no such method, the exception is logged and the list does not move.
     */
    private void scrollListToTop() {
    	Logger2.debug(TAG, "scrollTopBack");
    	Class c = fileListView.getClass();
    	try {
    		Method m = c.getMethod("scrollTopBack");
        	m.invoke(fileListView);
        } catch (Exception e) {
        	Logger2.error(TAG, "scrollTopBack:" + e.getMessage());  
        } 
    }

    private void unregisterReceivers() {
        unregisterReceiver(mediaReceiver);
        unregisterReceiver(wlanStateReceiver);
    }

    @Override
    public void onBackPressed() {
        // At the root, back leaves the screen. Otherwise the last segment is cut off, e.g.
        // /storage/a/DCIM/Camera becomes /storage/a/DCIM, and the parent is listed.
        if (AppConstants.EXTERNAL_STORAGE_PATH.equals(currentPath)) {
            super.onBackPressed();
        } else {
            currentPath = currentPath.substring(0, currentPath.lastIndexOf("/"));
            loadFileList();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any listing is requested, so the worker's posts always have a main-thread
        // handler to use.
        mainHandler = new Handler(Looper.getMainLooper());
        registerMediaReceivers();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing and nulling the adapter first makes any late main-thread post return early; the
        // handler is dropped last.
        fileAdapter.clear();
        fileAdapter = null;
        unregisterReceivers();
        mainHandler = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Storage permission is checked on every resume, because it can be revoked while the
        // screen is paused.
        if (!PermissionUtils.hasStoragePermission(this)) {
            finish();
        }
        // The saved folder is used only while no path is set; after navigation, resuming reloads
        // the current folder.
        if (currentPath.equals("")) {
            SharedPreferences settings = getSharedPreferences("media_shared_sp", MODE_PRIVATE);
            currentPath = settings.getString("PreferenceKeySharedFolderPath", AppConstants.EXTERNAL_STORAGE_PATH);
        }
        // Every resume reloads, so changes made on disk while paused appear.
        loadFileList();
    }
}
