/*
 * Builds AudioBean objects from rows of the media store's audio table and runs the audio queries
 * the app needs. These are a path-substring search, run either on a worker thread or on the
 * caller's thread, and two lists that split files by whether their path lies in a Recordings or
 * Record folder. One shared instance is created lazily through getInstance. Each query method only
 * picks the URI, projection, selection and sort order; the inherited queryList or executeAsync
 * runs the query and calls buildItem once per cursor row.
 */
package app.video.query;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.vivo.upnpserver.bean.AudioBean;
import com.vivo.upnpserver.utils.AppConstants;
import com.vivo.upnpserver.utils.Logger2;
import callback.ImageDataCallback;
import listeners.ListConsumer;

import java.util.List;

public final class AudioLoader extends MediaLoader<AudioBean> {

    /**
     * Null until the first getInstance call, then the one instance every caller gets.
     */
    private static AudioLoader instance;

    /**
     * Recordings are the audio files under a Recordings or Record folder.
     */
    private static final String RECORD_SELECTION = "(" + MediaStore.Audio.Media.DATA + " LIKE ? OR "
            + MediaStore.Audio.Media.DATA + " LIKE ?)";
    /**
     * Bound in order to the two ? placeholders of RECORD_SELECTION; the % wildcards let a path
     * such as /sdcard/Recordings/a.m4a match the first pattern. The parentheses in
     * RECORD_SELECTION keep the OR together, so the NOT prefix below and the " AND " prefix added
     * by queryList both apply to the whole test.
     */
    private static final String[] RECORD_ARGS = {"%/Recordings/%", "%/Record/%"};

    /**
     * Private so instances come only from getInstance.
     */
    private AudioLoader() {
    }

    public static AudioLoader getInstance() {
        // The unlocked check skips the lock once the instance exists; the second check inside the
        // lock stops a thread that waited there from creating another one.
        if (instance == null) {
            synchronized (AudioLoader.class) {
                if (instance == null) {
                    instance = new AudioLoader();
                }
            }
        }
        return instance;
    }

    /**
     * 指定游标位置创建对象
     *
     * @param cursor 游标
     * @return AudioBean对象
     */
    @Override
    public AudioBean buildItem(Context context, Cursor cursor) {
        AudioBean item;
        item = new AudioBean();

        // Every audio item gets media type 1; ImageLoader uses 2 for images.
        item.setMediaType(1);

        //_id
        int idx_id = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
        // Columns are looked up by name because a projection may omit any of them; getColumnIndex
        // then returns -1 and the item gets a placeholder instead: -1 for numbers, null for
        // strings, 0 for the modification time.
        if (idx_id != -1) {
            item.setId(cursor.getInt(idx_id));
        } else {
            item.setId(-1);
        }

        //_size
        int idx_size = cursor.getColumnIndex(MediaStore.Audio.Media.SIZE);
        if (idx_size != -1) {
            item.setSize(cursor.getLong(idx_size));
        } else {
            item.setSize(-1);
        }

        //_data
        int idx_path = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
        if (idx_path != -1) {
            item.setPath(cursor.getString(idx_path));
        } else {
            item.setPath(null);
        }

        //_name
        int idx_name = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
        if (idx_name != -1) {
            item.setDiaplayName(cursor.getString(idx_name));
        } else {
            item.setDiaplayName(null);
        }

        //_name_quanpin
        {
            // The TITLE_KEY column is the value stored as the name quanpin.
            String key = MediaStore.Audio.Media.TITLE_KEY;

            int idx_name_quanpin = cursor.getColumnIndex(key);
            if (idx_name_quanpin != -1) {
                String quanpin = cursor.getString(idx_name_quanpin);
                Logger2.debug("AudioProvider", "quanpin = " + quanpin );
                if(quanpin != null){
                    // Each "." becomes two spaces, so "ab.cd" is stored as "ab  cd"; a null key
                    // stays null.
                    item.setNameQuanPin(quanpin.replace(".", "  "));
                }else{
                    item.setNameQuanPin(null);
                }
            } else {
                item.setNameQuanPin(null);
            }
        }

        //duration
        int idx_duration = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
        if (idx_duration != -1) {
            item.setDuration(cursor.getInt(idx_duration));
        } else {
            item.setDuration(-1);
        }

        //_type
        int idx_type = cursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE);
        if (idx_type != -1) {
            item.setMimeType(cursor.getString(idx_type));
        } else {
            item.setMimeType(null);
        }

        //album_id
        int idx_album_id = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
        if (idx_album_id != -1) {
            item.setAlbumId(cursor.getInt(idx_album_id));
        } else {
            item.setAlbumId(-1);
        }

        //artist
        int idx_artist = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
        if (idx_artist != -1) {
            item.setArtist(cursor.getString(idx_artist));
        } else {
            item.setArtist(null);
        }

        //date_modified
        int idx_date_modified = cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED);
        if (idx_date_modified != -1) {
            // The media store keeps this column in seconds; multiplying by 1000L gives
            // milliseconds as a long, so 5 becomes 5000. The Video constant names the same
            // date_modified column that the audio projection requests.
            item.setDateModified(cursor.getLong(idx_date_modified) * 1000L);
        } else {
            item.setDateModified(0);
        }

        return item;
    }

    /**
     * 获取满足name的AudioBean列表
     * 应用于检索界面通过name检索
     *
     * @param context 上下文
     * @param name    文件名称
     * @param callback 把查询到的结果通过回调返回
     */
    public void loadByNameAsync(Context context, String name, ListConsumer<AudioBean> callback) {
        Uri uri = AppConstants.AudioMediaUri.CONTENT_URI;
        String[] projection = MediaConfig.getAudioProjection();
        // The name is placed inside a LIKE on the full path, so it also matches folder names;
        // selectionArgs is null because the value is already in the string.
        String selection = MediaConfig.buildDataFilter(name);
        // Sorted by display name ascending, although the item's name is read from TITLE.
        String sortData = MediaStore.Audio.Media.DISPLAY_NAME + " " + "ASC";

        executeAsync(context, uri, projection, selection, null, sortData, callback);
    }

    /**
     * 获取满足name的AudioBean列表
     * 应用于检索界面通过name检索
     *
     * @param context 上下文
     * @param name    文件名称
     */
    public List<AudioBean> queryByName(Context context, String name) {
        Uri uri = AppConstants.AudioMediaUri.CONTENT_URI;
        String[] projection = MediaConfig.getAudioProjection();
        String selection = MediaConfig.buildDataFilter(name);

        // Runs on the calling thread with no sort order, so rows come in the provider's order;
        // with the base filterList a failed query, a null context and an empty result all return
        // null rather than an empty list.
        return queryList(context, uri, projection, selection, null, null);
    }

    /**
     * 获取非录音的AudioBean列表, newest first
     */
    public void findAllNoRecordAudioListAsync(Context context, ImageDataCallback<AudioBean> callback) {
        // NOT negates the whole bracketed test, so only paths matching neither pattern are kept;
        // after queryList adds its prefix the selection reads "_data NOT LIKE '%.fl' AND NOT
        // (...)".
        executeAsync(context, AppConstants.AudioMediaUri.CONTENT_URI, MediaConfig.getAudioProjection(),
                "NOT " + RECORD_SELECTION, RECORD_ARGS, MediaStore.Audio.Media.DATE_MODIFIED + " DESC", callback);
    }

    /**
     * 获取录音的AudioBean列表, newest first
     */
    public void findAllRecordAudioListAsync(Context context, ImageDataCallback<AudioBean> callback) {
        // The same test without NOT, bound to the same arguments, keeps only the recordings; both
        // lists are sorted newest first and reach the callback on the main thread.
        executeAsync(context, AppConstants.AudioMediaUri.CONTENT_URI, MediaConfig.getAudioProjection(),
                RECORD_SELECTION, RECORD_ARGS, MediaStore.Audio.Media.DATE_MODIFIED + " DESC", callback);
    }

}
