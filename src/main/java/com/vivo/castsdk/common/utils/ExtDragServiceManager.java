/*
 * Binds to a drag service exported by the file manager and by the gallery, using one intent action
 * and setting the target package before each bind. Each ServiceConnection stores its binder proxy
 * in a volatile field and clears it on disconnect, binding death or null binding. On disconnect or
 * binding death it rebinds while a context is held. Only the file manager connection registers
 * dragCallback, which reacts to a file opened on the phone by sending its metadata to the sink or
 * recording an error code, then logging the event. unbindDragServices clears the context, so later
 * disconnect callbacks stop rebinding.
 */
package com.vivo.castsdk.common.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.vivo.castmodule.CastConfigHolder;
import com.vivo.castmodule.MimeTypeUtils;
import com.vivo.castmodule.SinkChannels;
import com.vivo.castsdk.sdk.common.CastContextProvider;
import com.vivo.castsdk.sdk.common.DisplayInfoManager;
import com.vivo.castsdk.sdk.common.gson.DropItem;
import com.vivo.castsdk.sdk.common.settings.CastSettingManager;
import com.vivo.castsdk.sdk.source.CastSource;
import com.vivo.easy.logger.EasyLog;
import com.vivo.easyshare.drag.IDragCallbackEx;
import com.vivo.easyshare.drag.IDragServiceEx;

import java.io.File;

public class ExtDragServiceManager {
    private static final String TAG = "ExtDragManager";
    private Context context;
    private String fileManagerPackage = "com.android.filemanager";
    private String galleryPackage = "com.vivo.gallery";
    private String dragServiceAction = "com.vivo.easyshare.DragServiceEx";
    /**
     * Volatile so proxies written in connection callbacks are visible to callers on other threads.
     */
    private volatile IDragServiceEx fileManagerDragService = null;
    private volatile IDragServiceEx galleryDragService = null;
    private String lastSupportSavePath = null;

    private static abstract class SingletonHolder {
        private final static ExtDragServiceManager INSTANCE = new ExtDragServiceManager();
    }

    private ExtDragServiceManager() {
    }

    // file manager
    private ServiceConnection fileManagerConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            EasyLog.error(TAG, "onServiceDisconnected filemanager");
            fileManagerDragService = null;
            if (context != null) {
                // bindDragServices skips any service that is still connected, so in effect only
                // the lost one is rebound.
                bindDragServices(context);
            }
        }

        @Override
        public void onBindingDied(ComponentName name) {
            EasyLog.error(TAG, "onServiceDisconnected filemanager");
            fileManagerDragService = null;
            if (context != null) {
                bindDragServices(context);
            }
        }

        // No rebind here; the field stays null until bindDragServices is called again.
        @Override
        public void onNullBinding(ComponentName name) {
            fileManagerDragService = null;
            EasyLog.error(TAG, "file dragservice got null");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            fileManagerDragService = IDragServiceEx.Stub.asInterface(service);
            try {
                // If registration throws, the proxy stays stored, so the save path and suffix
                // queries still work without the callback.
                fileManagerDragService.registerCallback("com.vivo.easyshare", dragCallback);
            } catch (RemoteException e) {
                EasyLog.error(TAG, "onServiceConnected: e " + e);
            }
        }
    };

    // gallery
    private ServiceConnection galleryConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            EasyLog.debug(TAG, "onServiceDisconnected gallery");
            galleryDragService = null;
            if (context != null) {
                bindDragServices(context);
            }
        }

        @Override
        public void onBindingDied(ComponentName name) {
            EasyLog.error(TAG, "onBindingDied gallery");
            galleryDragService = null;
            if (context != null) {
                bindDragServices(context);
            }
        }

        @Override
        public void onNullBinding(ComponentName name) {
            galleryDragService = null;
            EasyLog.error(TAG, "gallery dragservice got null");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            EasyLog.debug(TAG, "onServiceConnected gallery");
            galleryDragService = IDragServiceEx.Stub.asInterface(service);

        }
    };

    /**
     * Stores the context that the reconnect handlers use. A service is bound only while its field
     * is null.
     */
    public void bindDragServices(Context context) {
        this.context = context;
        Intent service = new Intent(dragServiceAction);
        if (galleryDragService == null) {
            service.setPackage(galleryPackage);
            EasyLog.info(TAG, "start bind gallery");
            try {
                context.bindService(service, galleryConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
                EasyLog.error(TAG, "bind gallery dragService failed");
            }

        }
        EasyLog.info(TAG, "start bind filemanager");
        // Retargets the shared intent from the gallery to the file manager for the second bind.
        service.setPackage(fileManagerPackage);
        if (fileManagerDragService == null) {
            try {
                context.bindService(service, fileManagerConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
                EasyLog.error(TAG, "bind filemanager dragService failed");
            }
        }
    }

    /**
     * Registered only with the file manager service, so file-open notifications come only from
     * there.
     */
    private IDragCallbackEx dragCallback = new IDragCallbackEx.Stub() {
        @Override
        public void notifyOpenFilePath(String filePath) {
            EasyLog.debug(TAG, "notifyOpenFilePath:" + filePath);
            int errorCode = 0;
            boolean isBackground = false;
            File file = new File(filePath);
            // An unreadable or missing file takes the else branch, which prompts about permissions
            // and logs code 107.
            if (file.canRead()) {
                DropItem item = new DropItem();
                item.fileName = file.getName();
                item.savePath = file.getAbsolutePath();
                item.mimeType = MimeTypeUtils.getMimeType(file);
                item.fileSize = file.length();
                item.date = file.lastModified();
                item.isDirectory = file.isDirectory();
                String msg = new Gson().toJson(item);
                // Trace: for a readable file while the background or full-screen display is shown,
                // nothing is sent and the event is logged with isBackground false and code 108.
                // Otherwise the file is sent and logged with true and 0.
                if (DisplayInfoManager.getInstance().isDisplayBackgroundOrFullScreen()) {
                    EasyLog.debug(TAG, "drag isBackgroundScreen is true");
                    isBackground = false;
                    errorCode = 108;
                } else {
                    EasyLog.debug(TAG, "drag isBackgroundScreen is false");
                    isBackground = true;
                    // The newer protocol sends the DropItem object; the older one sends the text
                    // prefix plus the JSON built above.
                    if (CastContextProvider.getInstance().isNewMsgCmd()) {
                        SinkChannels.sendMessageObject(item);
                    } else {
                        SinkChannels.sendText("NOTIFY_OPEN_FILE_FROM_PHONE:" + msg);
                    }
                }
                CastConfigHolder.getInstance().getConfig().onSaveDocumentRelayDownloadNodeLog(filePath, file.length(), "OPEN_PHONE_FILE_START",
                        false, isBackground, errorCode);
                // Runs in both readable cases, whether or not the file was sent.
                CastSettingManager.getInstance().setFileInfoList(MimeTypeUtils.buildFileInfoList(filePath));

            } else {
                EasyLog.error(TAG, "Can not acquire filePath");
                String mimeType = MimeTypeUtils.getMimeType(file);
                CastSource.getInstance().promptNoFilePermissions(mimeType);
                // For a missing file, File.length() reports 0, so the log records a size of 0.
                CastConfigHolder.getInstance().getConfig().onSaveDocumentRelayDownloadNodeLog(filePath, file.length(), "OPEN_PHONE_FILE_START",
                        false, false, 107);
            }
        }
    };

    /**
     * Matches the package case-insensitively. An unknown package, a disconnected service or a
     * RemoteException all yield null, and a null packageName throws.
     */
    public String querySupportSavePath(String packageName) {
        IDragServiceEx service = null;
        if (packageName.equalsIgnoreCase(fileManagerPackage)) {
            service = fileManagerDragService;
        } else if (packageName.equalsIgnoreCase(galleryPackage)) {
            service = galleryDragService;
        }
        if (service != null) {
            try {
                lastSupportSavePath = service.getSupportSavePath();
                return lastSupportSavePath;
            } catch (RemoteException e) {
                EasyLog.error(TAG, "getSupportSavePath: e " + e);
            }
        }
        return null;
    }

    public static ExtDragServiceManager getInstance() {
        return ExtDragServiceManager.SingletonHolder.INSTANCE;
    }

    /**
     * Unbinds only connections whose proxy is present, but clears both fields and the context in
     * every case.
     */
    public void unbindDragServices() {
        EasyLog.info(TAG, "unBindExtService");
        if (context != null && fileManagerDragService != null) {
            EasyLog.info(TAG, "unbind fServiceConnection");
            try {
                context.unbindService(fileManagerConnection);
            } catch (Exception e) {
                EasyLog.errorParts(TAG, e);
            }
        }
        fileManagerDragService = null;
        if (context != null && galleryDragService != null) {
            EasyLog.info(TAG, "unbind gServiceConnection");
            try {
                context.unbindService(galleryConnection);
            } catch (Exception e) {
                EasyLog.errorParts(TAG, e);
            }
        }
        galleryDragService = null;
        context = null;
    }

    /**
     * Chooses the service exactly as querySupportSavePath does and returns null in the same cases.
     */
    public String[] getSupportSaveFileSuffix(String packageName) {
        IDragServiceEx service = null;
        if (packageName.equalsIgnoreCase(fileManagerPackage)) {
            service = fileManagerDragService;
        } else if (packageName.equalsIgnoreCase(galleryPackage)) {
            service = galleryDragService;
        }
        if (service != null) {
            try {
                return service.getSupportSaveFileSuffix();
            } catch (RemoteException e) {
                EasyLog.error(TAG, "getSupportSaveFileSuffix: e " + e);
            }
        }
        return null;
    }
}
