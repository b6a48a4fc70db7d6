package loader;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.vivo.upnpserver.bean.VideoBean;

import java.util.ArrayList;
import java.util.List;

import callback.ImageDataCallback;

/**
 * Reads the phone's videos from the media store, newest first: type 0 the camera recordings
 * (under DCIM/Camera), type 1 the other videos; one video by id; videos whose name holds a key.
 */
public class MediaLoader {
    public static final int TYPE_RECORDED = 0;
    public static final int TYPE_OTHER = 1;
    private static final String RECORD_DIR = "/DCIM/Camera/";
    private static final String[] COLUMNS = {
            MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.DATE_MODIFIED, MediaStore.Video.Media.RESOLUTION, MediaStore.Video.Media.ORIENTATION,
            MediaStore.Video.Media.ARTIST};
    private static final MediaLoader INSTANCE = new MediaLoader();

    public static MediaLoader getInstance() {
        return INSTANCE;
    }

    public void findVideoListByType(Context context, final int type, ImageDataCallback<VideoBean> callback) {
        String like = MediaStore.Video.Media.DATA + (type == TYPE_RECORDED ? " LIKE ?" : " NOT LIKE ?");
        MediaQuery.run(context, c -> query(c, like, new String[]{"%" + RECORD_DIR + "%"}), callback);
    }

    public void findVideoById(Context context, final int id, ImageDataCallback<VideoBean> callback) {
        MediaQuery.run(context, c -> query(c, MediaStore.Video.Media._ID + " = ?", new String[]{String.valueOf(id)}), callback);
    }

    public void searchVideos(Context context, final String key, ImageDataCallback<VideoBean> callback) {
        MediaQuery.run(context, c -> query(c, MediaStore.Video.Media.DISPLAY_NAME + " LIKE ?",
                new String[]{"%" + (key == null ? "" : key) + "%"}), callback);
    }

    static List<VideoBean> query(Context context, String selection, String[] args) {
        List<VideoBean> list = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, COLUMNS,
                selection, args, MediaStore.Video.Media.DATE_MODIFIED + " DESC")) {
            if (cursor == null) {
                return list;
            }
            while (cursor.moveToNext()) {
                VideoBean bean = new VideoBean();
                bean.setId(cursor.getInt(0));
                bean.setPath(cursor.getString(1));
                bean.setDiaplayName(cursor.getString(2));
                bean.setMimeType(cursor.getString(3));
                bean.setSize(cursor.getLong(4));
                bean.setDuration(cursor.getLong(5));
                bean.setDateModified(cursor.getLong(6) * 1000L);
                bean.setResolution(cursor.getString(7));
                bean.setOrientation(cursor.getInt(8));
                bean.setArtist(cursor.getString(9));
                bean.setMediaType(0);
                list.add(bean);
            }
        }
        return list;
    }
}
