package com.vivo.upnpserver.utils;

import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The storage volumes that StorageManager reports, by path, and whether a path is the built-in
 * (primary, emulated) storage or a removable one.
 */
public final class StorageManagerWrapper {
    public enum StorageType {
        InternalStorage, ExternalStorage, Unknown
    }

    private final StorageManager storageManager;

    private StorageManagerWrapper(StorageManager storageManager) {
        this.storageManager = storageManager;
    }

    public static StorageManagerWrapper getInstance(StorageManager storageManager) {
        return new StorageManagerWrapper(storageManager);
    }

    public String[] getVolumePaths() {
        List<String> paths = new ArrayList<>();
        for (StorageVolume volume : storageManager.getStorageVolumes()) {
            File dir = volume.getDirectory();
            if (dir != null) {
                paths.add(dir.getPath());
            }
        }
        return paths.toArray(new String[0]);
    }

    public StorageType getStorageType(String path) {
        if (path == null) {
            return StorageType.Unknown;
        }
        StorageVolume volume = storageManager.getStorageVolume(new File(path));
        if (volume == null) {
            return StorageType.Unknown;
        }
        return volume.isPrimary() && volume.isEmulated() ? StorageType.InternalStorage : StorageType.ExternalStorage;
    }
}
