/*
 * Singleton that connects to the receiver through ClientManager's command service and turns its
 * asynchronous protocol callbacks into blocking calls. blockToConnectToServer resets state, starts
 * connect attempts on a worker thread and polls a semaphore. The Command.Listener callbacks record
 * their outcome in mErrorInfo or a flag and release one permit. blockToSafemodeResponse then waits
 * on the same semaphore for the audit reply. The caller's thread, the connect thread and the
 * protocol callbacks share the state through atomics and a volatile field.
 */
package com.evrebex.maxhub.screensharesdk.connection;

import com.evrebex.maxhub.mobile.protocol.ClientManager;
import com.evrebex.maxhub.mobile.protocol.ConnectCallback;
import com.evrebex.maxhub.mobile.protocol.base.Command;
import com.evrebex.maxhub.screensharesdk.ScreenShare;
import com.evrebex.maxhub.screensharesdk.common.config.Config;
import com.evrebex.maxhub.screensharesdk.common.exception.ErrorInfo;
import com.evrebex.maxhub.screensharesdk.common.utils.NetworkUtil;
import com.evrebex.maxhub.screensharesdk.common.utils.RLog;
import com.evrebex.maxhub.screensharesdk.common.utils.SystemUtil;

import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 管理与服务端的会话连接，连接过程由对象锁串行化
 */

public class SessionManager implements ISessionManager, Command.Listener {
    private static final String TAG = "SessionManager";
    /**
     * Number of connect attempts before giving up; a connect-timeout error jumps straight to this
     * limit.
     */
    private static final int TRY_MAX_TIMES = 2;
    /**
     * Seconds that blockToSafemodeResponse waits for the audit reply.
     */
    private static final int SAFEMODE_WAITING_TIME = 60;
    private static final int RECEIVER_API_PORT = 7434;
    /**
     * Connect error code that ends retrying at once instead of counting as one attempt.
     */
    private static final int ERROR_CODE_CRCP_CONNECT_TIMEOUT = -12;

    /**
     * Volatile because callback threads write it and the blocked caller reads it.
     */
    private volatile ErrorInfo mErrorInfo;
    private AtomicBoolean mIsConnected = new AtomicBoolean();
    private AtomicBoolean mNeedStartNextConnect = new AtomicBoolean(false);
    private AtomicInteger mTryTimes = new AtomicInteger(0);
    private AtomicBoolean mIsSafemodeWaiting = new AtomicBoolean();
    /**
     * Starts with zero permits. Each result callback releases one and the blocking methods acquire
     * it. resetStatus drains leftover permits so a reply from an earlier session is not taken as a
     * fresh one.
     */
    private Semaphore mSessionWaiter = new Semaphore(0);
    /**
     * Static and guarded by the class lock in both the connect call and getConnectionInfo.
     */
    private static ConnectionInfo mConnectionInfo;

    private static final SessionManager ourInstance = new SessionManager();

    public static ISessionManager getInstance() {
        return ourInstance;
    }

    private SessionManager() {
    }

    /**
     * Runs on the worker thread. Its callbacks update mTryTimes and mNeedStartNextConnect, which
     * the loop in blockToConnectToServer polls.
     */
    private void doConnect(String serverIp, int port) {
        RLog.d(TAG,"doConnect " + serverIp + "/" + NetworkUtil.getWifiIpString() + "/" + port);
        ClientManager.getInstance().getCommandService().connectToServer(serverIp, port, new ConnectCallback() {
            @Override
            public void onConnectFail(int error) {
                mErrorInfo = ErrorInfo.ERROR_CONNECT_FAIL;
                mErrorInfo.setErrorCode(error);
                // Forcing the count to the maximum makes the loop's next check throw without
                // another attempt.
                if (error == ERROR_CODE_CRCP_CONNECT_TIMEOUT) {
                    mTryTimes.set(TRY_MAX_TIMES);
                    mNeedStartNextConnect.set(false);
                    return;
                }
                // Example: the first ordinary failure moves the count from 0 to 1, which is not 2,
                // so another attempt is armed. The second failure reaches 2, nothing is armed, and
                // the loop throws on its next pass.
                mTryTimes.set(mTryTimes.get() + 1);
                if (mTryTimes.get() != TRY_MAX_TIMES) {
                    mNeedStartNextConnect.set(true);
                }
            }

            @Override
            public void onConnectSuccess() {
                RLog.d(TAG,"connect success");
                // Registers this as the command listener so that the reply to the pingcode check
                // reaches the callbacks below and releases the waiting caller.
                ClientManager.getInstance().getCommandService().init(SessionManager.this);
                ClientManager.getInstance().getCommandService().checkPingcode(SystemUtil.getDeviceName(),SystemUtil.getAppVersionName(ScreenShare.getInstance().getContext()));
                mNeedStartNextConnect.set(false);
            }
        });
    }

    /**
     * In single-mirror mode the client link is torn down before throwing; in multi-mirror mode it
     * is left open. The exception wraps the last recorded error.
     */
    private void onConnectToServerFailed() throws SessionException {
        RLog.w(TAG, "fail, throw error connect timeout");
        if (!ScreenShare.getInstance().isEnableMultiMirror()) {
            ClientManager.getInstance().disconnect();
        }
        ErrorInfo info = ErrorInfo.genConnectFailError(mErrorInfo);
        throw new SessionException(info);
    }

    private void onConnectToServerSuccess() {
        mIsConnected.set(true);
    }

    private void resetStatus() {
        mErrorInfo = null;
        mSessionWaiter.drainPermits();
        mIsConnected.set(false);
        mIsSafemodeWaiting.set(false);
    }

    @Override
    public void blockToConnectToServer(ConnectionInfo info, final String serverIp, int authTimeOut) throws SessionException, InterruptedException {
        // The object lock serializes concurrent connect calls, so each call runs its own reset and
        // retry loop in turn.
        synchronized (this) {
            // In multi-mirror mode this early return never happens, and every call reconnects.
            if (mIsConnected.get() && !ScreenShare.getInstance().isEnableMultiMirror()) {
                RLog.d(TAG, "Already connect to Service");
                return;
            }
            synchronized (SessionManager.class) {
                mConnectionInfo = info;
            }
            resetStatus();
            // 以 10ms 为单位计算截止时间
            long sessionTimeout = System.nanoTime() / 10000000L + authTimeOut;
            // Arming the flag makes the first loop pass launch an attempt.
            mNeedStartNextConnect.set(true);
            mTryTimes.set(0);
            while (true) {
                // Checked about once a second because of the 1 s tryAcquire below. Example:
                // authTimeOut 500 means 500 ticks of 10 ms, a 5 s deadline.
                if (System.nanoTime() / 10000000L >= sessionTimeout || mTryTimes.get() >= TRY_MAX_TIMES) {
                    onConnectToServerFailed();
                }
                RLog.d(TAG,"blockToConnectToServer, try times: " + mTryTimes.get());
                if (mNeedStartNextConnect.get()) {
                    mNeedStartNextConnect.set(false);
                    // The flag is cleared before launching, so only one attempt is started until a
                    // failure callback arms the next one. The attempt runs on another thread so
                    // this loop keeps polling.
                    Executors.newFixedThreadPool(1).execute(new Runnable() {
                        @Override
                        public void run() {
                            doConnect(serverIp, info.getPort());
                        }
                    });
                }
                // A permit from any of the result callbacks ends the loop; any error detail stays
                // in mErrorInfo.
                if (mSessionWaiter.tryAcquire(1000L, TimeUnit.MILLISECONDS)) {
                    onConnectToServerSuccess();
                    return;
                }
            }
        }
    }

    @Override
    public void onParseError() {
        RLog.d(TAG, "onError");
        mErrorInfo = ErrorInfo.ERROR_PROTOCOL_BUFFER_EXCEPTION;
        mSessionWaiter.release();
    }

    @Override
    public void blockToSafemodeResponse() throws SessionException, InterruptedException {
        // Waits up to 60 s for the next permit, which follows onSafemodeWaiting. A timeout or a
        // recorded error disconnects the client and throws.
        if (!mSessionWaiter.tryAcquire(SAFEMODE_WAITING_TIME, TimeUnit.SECONDS)) {
            RLog.d(TAG, "fail, throw error safemode waiting timeout");
            ClientManager.getInstance().disconnect();
            throw new SessionException(ErrorInfo.ERROR_SAFEMODE_RESPONSE_TIMEOUT);
        } else if (mErrorInfo != null) {
            RLog.d(TAG, "errorinfo not null safemode waiting");
            ClientManager.getInstance().disconnect();
            throw new SessionException(mErrorInfo);
        }
        mIsConnected.set(true);
    }

    @Override
    public void disconnect() {
        RLog.d(TAG,"disconnect");
        // In multi-mirror mode the client is always told to disconnect, even when not marked
        // connected.
        if (!mIsConnected.get() && !ScreenShare.getInstance().isEnableMultiMirror()) {
            RLog.d(TAG,"Already Disconnect from server!");
            return;
        }
        ClientManager.getInstance().disconnect();
        mIsConnected.set(false);
    }

    @Override
    public ConnectionInfo getConnectionInfo() {
        synchronized (SessionManager.class) {
            return mConnectionInfo;
        }
    }

    @Override
    public boolean isConnected() {
        return  mIsConnected.get();
    }

    @Override
    public boolean isSafemodeWaiting() {
        return mIsSafemodeWaiting.get();
    }

    @Override
    public void onDisconnectServer() {
        RLog.d(TAG,"onDisconnectServer");
        mIsConnected.set(false);
    }

    @Override
    public void onConnectFail() {
        RLog.d(TAG,"onConnectFail");
        // Records a rejection and wakes whichever blocking call is waiting.
        mErrorInfo = ErrorInfo.ERROR_REQUEST_MIRROR_REJECTED;
        mSessionWaiter.release();
    }

    @Override
    public void onConnectSuccess(int platform, int count) {
        RLog.d(TAG,"onConnectSuccess");
        // Stores the server's platform and window limit before releasing, so they are in place
        // when the blocked call returns.
        Config.setPlatform(platform);
        Config.setMaxWindowCount(count);
        mSessionWaiter.release();
    }

    @Override
    public void onSafemodeWaiting() {
        // The flag is set before the release, so a caller woken by it already sees that an audit
        // is pending.
        mIsSafemodeWaiting.set(true);
        mSessionWaiter.release();
    }

    @Override
    public void onDisconnect() {
        // Heartbeat loss only clears the connected flag; no permit is released.
        RLog.d(TAG,"onDisconnect");
        mIsConnected.set(false);
    }

}
