package cache;

import java.util.List;

/**
 * Hands the list a media screen shows over to the player it starts; the player takes it and
 * clears it.
 */
public final class MediaListHolder {
    private static List<?> mediaList;

    private MediaListHolder() {
    }

    public static void setMediaList(List<?> list) {
        mediaList = list;
    }

    public static List<?> getMediaList() {
        return mediaList;
    }
}
