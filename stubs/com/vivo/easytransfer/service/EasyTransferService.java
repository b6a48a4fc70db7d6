/*
 * Serves binder transactions 1 to 9 by calling the app's DataBackupRestore chunk after checking
 * the interface descriptor, and passes any other code to the default Binder handling. The chunk
 * class is read once from the service's CHUNK meta-data, built through its no-argument constructor
 * and kept for every later call; a missing name or a failed lookup throws IllegalStateException.
 * BACKUP and RESTORE reply with the result and then the finish code, which stays -1 if onFinish
 * never runs.
 */
package com.vivo.easytransfer.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.vivo.easytransfer.chunk.DataBackupRestore;
import com.vivo.easytransfer.chunk.ProgressCallBack;

/**
 * Stand-in for the phone-clone transfer SDK (com.vivo.easytransfer, served by no registry; the clone app that drives it can't be had): the service the clone app binds. Its binder runs the app's chunk, the
 * DataBackupRestore class that the service's manifest entry names in a meta-data CHUNK, one chunk call a
 * transaction: GET_INFO(mode) and INIT(mode) answer the chunk's result, BACKUP and RESTORE its result and the
 * code its progress finished with, READ(size) the count read and those bytes, WRITE(bytes) writes them in.
 */
public class EasyTransferService extends Service {
    public static final String DESCRIPTOR = "com.vivo.easytransfer.service.EasyTransferService";
    public static final String CHUNK = "com.vivo.easytransfer.chunk";
    public static final int GET_INFO = 1;
    public static final int INIT = 2;
    public static final int BACKUP = 3;
    public static final int READ = 4;
    public static final int READ_FINISH = 5;
    public static final int WRITE = 6;
    public static final int WRITE_FINISH = 7;
    public static final int RESTORE = 8;
    public static final int CLOSE = 9;

    private DataBackupRestore chunk;

    private final IBinder binder = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code < GET_INFO || code > CLOSE) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            DataBackupRestore chunk = chunk();
            switch (code) {
                case GET_INFO:
                    reply.writeString(chunk.getInfo(data.readInt()));
                    break;
                case INIT:
                    reply.writeInt(chunk.onInit(EasyTransferService.this, data.readInt()) ? 1 : 0);
                    break;
                case BACKUP:
                case RESTORE:
                    Progress progress = new Progress();
                    boolean done = code == BACKUP ? chunk.onBackup(progress) : chunk.onRestore(progress);
                    reply.writeInt(done ? 1 : 0);
                    reply.writeInt(progress.finish);
                    break;
                case READ:
                    byte[] buffer = new byte[data.readInt()];
                    int count = chunk.onRead(buffer);
                    reply.writeInt(count);
                    reply.writeByteArray(buffer, 0, Math.max(count, 0));
                    break;
                case READ_FINISH:
                    chunk.onReadFinish(data.readInt());
                    break;
                case WRITE:
                    byte[] bytes = data.createByteArray();
                    chunk.onWrite(bytes, 0, bytes.length);
                    break;
                case WRITE_FINISH:
                    chunk.onWriteFinish(data.readInt());
                    break;
                default:
                    chunk.onClose();
                    break;
            }
            return true;
        }
    };

    private synchronized DataBackupRestore chunk() {
        if (chunk == null) {
            try {
                Bundle meta = getPackageManager().getServiceInfo(new ComponentName(this, getClass()),
                        PackageManager.GET_META_DATA).metaData;
                String name = meta != null ? meta.getString(CHUNK) : null;
                if (name == null) {
                    throw new IllegalStateException("the service names no " + CHUNK + " in its meta-data");
                }
                chunk = (DataBackupRestore) Class.forName(name).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return chunk;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** Keeps the code a run finished with. */
    private static class Progress implements ProgressCallBack {
        int finish = -1;

        @Override
        public void onStart(int code) {
        }

        @Override
        public void onProgressCount(long done, long total) {
        }

        @Override
        public void onProgressSize(long done, long total) {
        }

        @Override
        public void onFinish(int code) {
            finish = code;
        }
    }
}
