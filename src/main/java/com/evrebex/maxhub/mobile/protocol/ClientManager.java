/*
 * Process-wide entry point that hands out the protocol services for a connection to the server.
 * init stores the Context and installs the new-protocol factory, and initServiceFactory can later
 * switch factories based on the server's version string. Each getter then creates its service from
 * the current factory on first use and caches it. Cached services are kept across a factory
 * switch, so the switch only affects services created after disconnect or destroy has cleared the
 * fields. The capability flags are computed once, in the constructor, from which classes can be
 * loaded.
 */
package com.evrebex.maxhub.mobile.protocol;

import android.content.Context;

import com.evrebex.maxhub.aircode.AirCodeManager;
import com.evrebex.maxhub.mobile.protocol.base.Command;
import com.evrebex.maxhub.mobile.protocol.base.MediaControl;
import com.evrebex.maxhub.mobile.protocol.base.MenuMonitor;
import com.evrebex.maxhub.mobile.protocol.base.Mirror;
import com.evrebex.maxhub.mobile.protocol.base.MirrorDataSender;
import com.evrebex.maxhub.mobile.protocol.base.PhotoBrowse;
import com.evrebex.maxhub.mobile.protocol.base.PhotoMonitor;
import com.evrebex.maxhub.mobile.protocol.base.RemoteControl;
import com.evrebex.maxhub.mobile.protocol.base.ServiceFactory;
import com.evrebex.maxhub.mobile.protocol.base.SessionAudit;
import com.evrebex.maxhub.mobile.protocol.newprotocol.NewServiceFactory;
import com.evrebex.maxhub.mobile.protocol.old.OldServiceFactory;
import com.evrebex.maxhub.screensharesdk.common.utils.RLog;

public class ClientManager {

    private final static String TAG = "ClientManager";

    /**
     * singleton
     */
    private volatile static ClientManager sInstance = null;

    /**
     * Set only by init and initServiceFactory, and every getter that creates a service
     * dereferences it, so one of them must run before the first getter call or a
     * NullPointerException follows.
     */
    private ServiceFactory mServerFactory;

    /**
     * Context
     */
    private Context mContext;

    /**
     * These capability flags are fixed after construction and reflect only whether the local
     * classes can be loaded, not what the server supports.
     */
    private boolean mIsSupportMirror = false;

    private boolean mIsSupportFileShow = false;

    private boolean mIsSupportRemoteControl = false;

    /**
     * True only after initServiceFactory has chosen the old-protocol factory; init does not reset
     * it.
     */
    private boolean mIsFirstVersion = false;

    private Command.Service mCommandService;
    private MediaControl.Service mMediaControlService;
    private PhotoBrowse.Service mPhotoBrowseService;
    private PhotoMonitor.Service mPhotoMonitorService;
    private MenuMonitor.Service mMenuMonitorService;
    private Mirror.Service mMirrorService;
    private MirrorDataSender.Sender mMirrorDataSender;
    private RemoteControl.Service mRemoteTouchService;
    private SessionAudit.Service mSessionAuditService;

    private ClientManager() {
        checkSupportMirror();
        checkSupportFileShow();
        checkSupportRemoteControl();
        RLog.i(TAG, "isSupportMirror:" + mIsSupportMirror);
        RLog.i(TAG, "isSupportFileShow:" + mIsSupportFileShow);
        RLog.i(TAG, "isSupportRemoteControl:" + mIsSupportRemoteControl);
    }

    private void checkSupportFileShow() {
        try {
            Class.forName("com.evrebex.maxhub.crcp.photo.sender.PhotoBrowseSender");
            mIsSupportFileShow = true;
        } catch (ClassNotFoundException e) {
            mIsSupportFileShow = false;
        }
    }

    private void checkSupportMirror() {
        try {
            Class.forName("com.evrebex.maxhub.crcp.video.sender.MirrorSender");
            mIsSupportMirror = true;
        } catch (ClassNotFoundException e) {
            mIsSupportMirror = false;
        }
    }

    /**
     * All four classes must load, and the first missing one jumps to the catch, so remote control
     * is reported only when the full set is present.
     */
    private void checkSupportRemoteControl() {
        try {
            Class.forName("com.evrebex.maxhub.crcp.video.receiver.MirrorReceiver");
            Class.forName("com.evrebex.maxhub.crcp.notify.receiver.EventNotifyReceiver");
            Class.forName("com.evrebex.maxhub.crcp.notify.sender.EventNotifySender");
            Class.forName("com.evrebex.maxhub.crcp.input.client.RemoteTouchClient");
            mIsSupportRemoteControl = true;
        } catch (ClassNotFoundException e) {
            mIsSupportRemoteControl = false;
        }
    }

    /**
     * Double-checked locking: the outer check avoids taking the lock once the instance exists, and
     * the inner one stops two threads that both saw null from building two instances.
     */
    public static ClientManager getInstance() {
        if (sInstance == null) {
            synchronized (ClientManager.class) {
                if (sInstance == null) {
                    sInstance = new ClientManager();
                }
            }
        }

        return sInstance;
    }

    /**
     * Drops the references without closing the command or mirror data connections and without
     * detaching the menu monitor or session audit listeners; disconnect does those steps.
     */
    public void destroy() {
        mCommandService = null;
        mMirrorService = null;
        mMediaControlService = null;
        mPhotoBrowseService = null;
        mPhotoMonitorService = null;
        mMenuMonitorService = null;
        mMirrorDataSender = null;
        mRemoteTouchService = null;
        mSessionAuditService = null;
    }

    /**
     * Disconnect client from the server, set all the services to null
     */
    public void disconnect() {
        RLog.i(TAG, "client disconnect");
        // The command and mirror data sender connections are closed before their references are
        // dropped, while the remaining services are only forgotten and get rebuilt from the
        // current factory on the next getter call.
        if (mCommandService != null) {
            mCommandService.disconnect();
            mCommandService = null;
        }

        if (mMirrorDataSender != null) {
            mMirrorDataSender.disconnect();
            mMirrorDataSender = null;
        }

        mMirrorService = null;
        mMediaControlService = null;
        mPhotoBrowseService = null;
        mPhotoMonitorService = null;
        mRemoteTouchService = null;

        if (mMenuMonitorService != null) {
            // Passing null clears the listener, so for the new-protocol menu monitor any later
            // events or disconnects reach no listener.
            mMenuMonitorService.init(null);
            mMenuMonitorService = null;
        }

        if (mSessionAuditService != null) {
            mSessionAuditService.setListener(null);
            mSessionAuditService = null;
        }
    }

    /**
     * Created from whichever factory is current at the first call; later calls return the same
     * object until disconnect or destroy clears the field.
     */
    public Command.Service getCommandService() {
        if (mCommandService == null) {
            mCommandService = mServerFactory.createCommandService();
        }
        return mCommandService;
    }

    public Context getContext() {
        return mContext;
    }

    public MediaControl.Service getMediaControlService() {
        if (mMediaControlService == null) {
            mMediaControlService = mServerFactory.createMediaControlService();
        }
        return mMediaControlService;
    }

    public MenuMonitor.Service getMenuMonitorService() {
        if (mMenuMonitorService == null) {
            mMenuMonitorService = mServerFactory.createConnetMonitorService();
        }
        return mMenuMonitorService;
    }

    public MirrorDataSender.Sender getMirrorDataSender() {
        if (mMirrorDataSender == null) {
            mMirrorDataSender = mServerFactory.createMirrorDataSender();
        }
        return mMirrorDataSender;
    }

    public Mirror.Service getMirrorService() {
        if (mMirrorService == null) {
            mMirrorService = mServerFactory.createMirrorService();
        }
        return mMirrorService;
    }

    public PhotoBrowse.Service getPhotoBrowseService() {
        if (mPhotoBrowseService == null) {
            mPhotoBrowseService = mServerFactory.createPhotoBrowseService();
        }
        return mPhotoBrowseService;
    }

    public PhotoMonitor.Service getPhotoMonitorService() {
        if (mPhotoMonitorService == null) {
            mPhotoMonitorService = mServerFactory.createPhotoMonitorService();
        }
        return mPhotoMonitorService;
    }

    public RemoteControl.Service getRemoteTouchService() {
        if (mRemoteTouchService == null) {
            mRemoteTouchService = mServerFactory.createRemoteTouchService();
        }
        return mRemoteTouchService;
    }

    public SessionAudit.Service getSessionAuditService() {
        // Unlike the other getters, creation here happens under the instance lock, so concurrent
        // first calls produce a single session audit service.
        synchronized (this) {
            if (mSessionAuditService == null) {
                mSessionAuditService = mServerFactory.createSessionAuditService();
            }
        }
        return mSessionAuditService;
    }

    /**
     * Always installs the new-protocol factory, replacing any factory chosen earlier by
     * initServiceFactory.
     */
    public void init(Context context) {
        mContext = context;
        /**
         * 默认使用新协议
         */
        mServerFactory = new NewServiceFactory();
    }

    /**
     * 根据不同的协议版本使用不同的service
     *
     * @param version 服务端协议版本号
     */
    public void initServiceFactory(String version) {
        RLog.i(TAG, "potocoal version:" + version);
        // A null version is handled like a first version; a version for which neither
        // isFirstVersion nor isSecondVersion holds leaves both the factory and mIsFirstVersion
        // unchanged.
        if (version == null || AirCodeManager.isFirstVersion(version)) {
            mServerFactory = new OldServiceFactory();
            mIsFirstVersion = true;
        } else if (AirCodeManager.isSecondVersion(version)) {
            mServerFactory = new NewServiceFactory();
            mIsFirstVersion = false;
        }
    }

    /**
     * Does not create the command service, so getCommandService must have run first or this throws
     * NullPointerException.
     */
    public boolean isConnected() {
        return mCommandService.isConnected();
    }

    public boolean isFirstVersion() {
        return mIsFirstVersion;
    }

    public boolean isSupportFileShow() {
        return mIsSupportFileShow;
    }

    public boolean isSupportMirror() {
        return mIsSupportMirror;
    }

    public boolean isSupportRemoteControl() {
        return mIsSupportRemoteControl;
    }
}
