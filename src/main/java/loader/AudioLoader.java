package loader;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.vivo.upnpserver.bean.AudioBean;

import java.util.ArrayList;
import java.util.List;

import callback.ImageDataCallback;

/**
 * Reads the phone's songs and recordings from the media store, newest first. Recordings are the
 * audio files under a Recordings or Record folder; songs are the music files outside them.
 */
public class AudioLoader {
    private static final String RECORD_LIKE = "(" + MediaStore.Audio.Media.DATA + " LIKE '%/Recordings/%' OR "
            + MediaStore.Audio.Media.DATA + " LIKE '%/Record/%')";
    private static final String[] COLUMNS = {
            MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.MIME_TYPE, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.DATE_MODIFIED, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM_ID};
    private static final AudioLoader INSTANCE = new AudioLoader();

    public static AudioLoader getInstance() {
        return INSTANCE;
    }

    public void findAllNoRecordAudioListAsync(Context context, ImageDataCallback<AudioBean> callback) {
        MediaQuery.run(context, c -> query(c, "NOT " + RECORD_LIKE, null), callback);
    }

    public void findAllRecordAudioListAsync(Context context, ImageDataCallback<AudioBean> callback) {
        MediaQuery.run(context, c -> query(c, RECORD_LIKE, null), callback);
    }

    /** The recordings, as the recording list shows them. */
    public void load(Context context, ImageDataCallback<AudioBean> callback) {
        findAllRecordAudioListAsync(context, callback);
    }

    public void searchAudio(Context context, final String key, ImageDataCallback<AudioBean> callback) {
        MediaQuery.run(context, c -> query(c, MediaStore.Audio.Media.DISPLAY_NAME + " LIKE ?",
                new String[]{"%" + (key == null ? "" : key) + "%"}), callback);
    }

    static List<AudioBean> query(Context context, String selection, String[] args) {
        List<AudioBean> list = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, COLUMNS,
                selection, args, MediaStore.Audio.Media.DATE_MODIFIED + " DESC")) {
            if (cursor == null) {
                return list;
            }
            while (cursor.moveToNext()) {
                AudioBean bean = new AudioBean();
                bean.setId(cursor.getInt(0));
                bean.setPath(cursor.getString(1));
                bean.setDiaplayName(cursor.getString(2));
                bean.setMimeType(cursor.getString(3));
                bean.setSize(cursor.getLong(4));
                bean.setDuration(cursor.getLong(5));
                bean.setDateModified(cursor.getLong(6) * 1000L);
                bean.setArtist(cursor.getString(7));
                bean.setAlbumId(cursor.getInt(8));
                bean.setMediaType(1);
                list.add(bean);
            }
        }
        return list;
    }
}
