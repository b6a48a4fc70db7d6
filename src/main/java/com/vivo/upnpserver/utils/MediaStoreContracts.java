package com.vivo.upnpserver.utils;

import android.net.Uri;
import android.provider.MediaStore;

/**
 * The media-store tables that the local media lists read and watch for changes.
 */
public final class MediaStoreContracts {
    private MediaStoreContracts() {
    }

    public static final class Videos {
        public static final Uri CONTENT_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }

    public static final class AudioUris {
        public static final Uri CONTENT_URI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    }

    public static final class ImageUris {
        public static final Uri CONTENT_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }
}
