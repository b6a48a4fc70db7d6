/*
 * Turns MediaStore image rows into ImageBean objects and runs image queries through the inherited
 * executeAsync and queryList helpers. Queries select either by a name-derived filter, sorted by
 * display name ascending, or by album bucket id, sorted by modification date descending. One
 * lazily created instance is shared through getInstance. buildItem maps a single cursor row,
 * looking up each column by name so that a projection lacking a column yields a default value
 * rather than a failed read.
 */
package app.video.query;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.vivo.upnpserver.bean.ImageBean;
import com.vivo.upnpserver.utils.AppConstants;
import listeners.ListConsumer;
import callback.ImageDataCallback;

import java.util.ArrayList;
import java.util.List;

public final class ImageLoader extends MediaLoader<ImageBean> {

    /**
     * Null until the first getInstance call creates it.
     */
    private static ImageLoader instance;

    private ImageLoader() {
    }

    public static ImageLoader getInstance() {
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    /**
     * 指定游标位置创建对象
     *
     * @param cursor 游标
     * @return ImageBean对象
     */
    @Override
    public ImageBean buildItem(Context context, Cursor cursor) {
        ImageBean item;
        item = new ImageBean();

        item.setMediaType(2);

        //_id
        int idx_id = cursor.getColumnIndex(MediaStore.Images.Media._ID);
        // getColumnIndex returns -1 when the column is not in the cursor's projection, so every
        // field below falls back to a default instead of reading a bad index.
        if (idx_id != -1) {
            item.setId(cursor.getInt(idx_id));
        } else {
            item.setId(-1);
        }

        //_path
        int idx_path = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        if (idx_path != -1) {
            item.setPath(cursor.getString(idx_path));
        } else {
            item.setPath(null);
        }

        //_name
        int idx_name = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
        if (idx_name != -1) {
            item.setDiaplayName(cursor.getString(idx_name));
        } else {
            item.setDiaplayName(null);
        }

        //_dirId
        int idx_dir_id = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
        if (idx_dir_id != -1) {
            item.setDirId(cursor.getInt(idx_dir_id));
        } else {
            item.setDirId(-1);
        }

        //_type
        int idx_type = cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE);
        if (idx_type != -1) {
            item.setMimeType(cursor.getString(idx_type));
        } else {
            item.setMimeType("image/*");
        }

        //_width
        int idx_width = cursor.getColumnIndex(MediaStore.Images.Media.WIDTH);
        if (idx_width != -1) {
            item.setWidth(cursor.getInt(idx_width));
        } else {
            // Width and height default to 0, while id, dirId and size use -1 as their missing
            // marker.
            item.setWidth(0);
        }

        //_height
        int idx_height = cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT);
        if (idx_height != -1) {
            item.setHeight(cursor.getInt(idx_height));
        } else {
            item.setHeight(0);
        }

        //_size
        int idx_size = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);
        if (idx_size != -1) {
            // Size is read as a long because file sizes can exceed the int range.
            item.setSize(cursor.getLong(idx_size));
        } else {
            item.setSize(-1);
        }

        return item;
    }

    /**
     * 获取满足name的ImageBean列表
     * 应用于检索界面通过name检索
     *
     * @param context 上下文
     * @param name    文件名称
     * @param callback 把查询到的结果通过回调返回
     */
    public void loadByNameAsync(Context context, String name, ListConsumer<ImageBean> callback) {
        Uri uri = AppConstants.ImageMediaUri.CONTENT_URI;
        String[] projection = AppConstants.MEDIA_COLUMNS;
        // No selection arguments are passed, so whatever filtering the name implies lives entirely
        // in this built string.
        String selection = MediaConfig.buildDataFilter(name);
        String sortData = MediaStore.Images.Media.DISPLAY_NAME + " " + "ASC";

        executeAsync(context, uri, projection, selection, null, sortData, callback);
    }

    /**
     * 获取满足name的ImageBean列表
     * 应用于检索界面通过name检索
     *
     * @param context 上下文
     * @param name    文件名称
     */
    public List<ImageBean> queryByName(Context context, String name) {
        Uri uri = AppConstants.ImageMediaUri.CONTENT_URI;
        String[] projection = AppConstants.MEDIA_COLUMNS;
        String selection = MediaConfig.buildDataFilter(name);
        String sortData = MediaStore.Images.Media.DISPLAY_NAME + " " + "ASC";

        // Blocking counterpart of loadByNameAsync, with the same uri, projection, selection and
        // order, returning the list on the calling thread.
        return queryList(context, uri, projection, selection, null, sortData);
    }

    /**
     * The pictures of one album (media-store bucket), newest first, handed to the callback on the
     * main thread (an empty list when the album has none or the query fails).
     */
    public void loadImages(Context context, int bucketId, final ImageDataCallback<ImageBean> callback) {
        executeAsync(context, AppConstants.ImageMediaUri.CONTENT_URI, AppConstants.MEDIA_COLUMNS,
                MediaStore.Images.Media.BUCKET_ID + " = ?", new String[]{String.valueOf(bucketId)},
                MediaStore.Images.Media.DATE_MODIFIED + " DESC", new ListConsumer<ImageBean>() {
                    @Override
                    public void handleList(List<ImageBean> list) {
                        // A null result is swapped for a new empty list, so onDataLoaded never
                        // receives null.
                        callback.onDataLoaded(list != null ? list : new ArrayList<ImageBean>());
                    }
                });
    }
}
