/*
 * Converts audio, image and video beans into DIDL items for the content directory. Each builder
 * prefixes the bean's ID with a type-specific string and makes one resource whose URL is serverUrl
 * followed by that ID. It also passes a parent ID of "2", "3" or "1", the IDs
 * MediaShareContentController gives its Audios, Images and Videos containers.
 */
package app.media;

import com.vivo.upnpserver.bean.AudioBean;
import com.vivo.upnpserver.bean.ImageBean;
import com.vivo.upnpserver.bean.VideoBean;

import org.jupnp.support.model.PersonWithRole;
import org.jupnp.support.model.Res;
import org.jupnp.util.MimeType;

import app.device.BaseMediaItem;
import app.device.ImageItem;
import app.device.MusicTrack;
import app.device.VideoItem;

public class MediaItemFactory {

    public static BaseMediaItem createAudioItem(String serverUrl, AudioBean dataItem) {
        String id = "share-audio-item-" + dataItem.getId();
        String title = dataItem.getDiaplayName();
        String path = dataItem.getPath();
        String artist = dataItem.getArtist();
        String mimeTypeStr = dataItem.getMimeType();
        long size = dataItem.getSize();
        long duration = dataItem.getDuration();
        // A missing MIME type, or one without code point 47, becomes a wildcard of the item's
        // kind, so the split below always finds its separator; "audio/mpeg" splits into "audio"
        // and "mpeg".
        if (mimeTypeStr == null || mimeTypeStr.indexOf(47) == -1) {
            mimeTypeStr = "audio/*";
        }
        MimeType mimeType = new MimeType(mimeTypeStr.substring(0, mimeTypeStr.indexOf(47)), mimeTypeStr.substring(mimeTypeStr.indexOf(47) + 1));

        // The item ID is appended directly to serverUrl, so the same ID names the item both in the
        // tree and in its URL.
        Res resource = new Res(mimeType, size, serverUrl + id);
        // Duration is in milliseconds and becomes HH:MM:SS text; 185000 gives "00:03:05".
        resource.setDuration(TimeFormatUtils.formatMillis(duration));
        Res[] resources = new Res[]{resource};
        PersonWithRole creator = new PersonWithRole(artist, "Performer");
        // Parent ID "2" matches the Audios container built by shareAudio2.
        return new MusicTrack(id, "2", title, artist, "unkown", creator, path, resources);
    }

    public static BaseMediaItem createImageItem(String serverUrl, ImageBean dataItem) {
        String id = "share-image-item-" + dataItem.getId();
        String title = dataItem.getDiaplayName();
        String displayName = dataItem.getName();
        String path = dataItem.getPath();
        String mimeTypeStr = dataItem.getMimeType();
        long size = dataItem.getSize();
        if (mimeTypeStr == null || mimeTypeStr.indexOf(47) == -1) {
            mimeTypeStr = "image/*";
        }
        MimeType mimeType = new MimeType(mimeTypeStr.substring(0, mimeTypeStr.indexOf(47)), mimeTypeStr.substring(mimeTypeStr.indexOf(47) + 1));

        Res resource = new Res(mimeType, size, serverUrl + id);
        // Images carry no duration; the bean's name is passed separately from the title taken from
        // getDiaplayName.
        return new ImageItem(id, "3", title, displayName, path, resource);
    }

    public static VideoItem createVideoItem(String serverUrl, VideoBean dataItem) {
        String id = "share-video-item-" + dataItem.getId();
        String title = dataItem.getDiaplayName();
        String path = dataItem.getPath();
        String artist = dataItem.getArtist();
        String mimeTypeStr = dataItem.getMimeType();
        long size = dataItem.getSize();
        long duration = dataItem.getDuration();
        String resolution = dataItem.getResolution();
        if (mimeTypeStr == null || mimeTypeStr.indexOf(47) == -1) {
            mimeTypeStr = "video/*";
        }
        MimeType mimeType = new MimeType(mimeTypeStr.substring(0, mimeTypeStr.indexOf(47)), mimeTypeStr.substring(mimeTypeStr.indexOf(47) + 1));

        Res resource = new Res(mimeType, size, serverUrl + id);
        resource.setDuration(TimeFormatUtils.formatMillis(duration));
        // The resolution string is copied unchanged from the bean.
        resource.setResolution(resolution);
        return new VideoItem(id, "1", title, artist, path, resource);
    }
}
