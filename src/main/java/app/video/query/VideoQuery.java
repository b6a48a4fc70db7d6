/*
 * Singleton MediaLoader for video rows. buildItem maps one cursor row to a VideoBean, and the
 * query methods pass the video content URI, the MediaConfig projection, and their own selection
 * and sort order to the inherited queryList and executeAsync. Any column missing from the cursor
 * gets a default of -1, null or 0 instead of failing. Keyword search comes in a synchronous and an
 * asynchronous form. Type and id lookups report results through callbacks.
 */
package app.video.query;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;

import com.vivo.upnpserver.bean.VideoBean;
import com.vivo.upnpserver.utils.AppConstants;

import java.util.List;

import callback.ImageDataCallback;
import listeners.ListConsumer;

/**
 * 视频数据查询
 */
public final class VideoQuery extends MediaLoader<VideoBean> {

    /**
     * One shared instance, created on the first getInstance call.
     */
    private static VideoQuery instance;

    private VideoQuery() {
    }

    public static VideoQuery getInstance() {
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both passed the outer check from each creating one.
        if (instance == null) {
            synchronized (VideoQuery.class) {
                if (instance == null) {
                    instance = new VideoQuery();
                }
            }
        }
        return instance;
    }

    @Override
    public VideoBean buildItem(Context context, Cursor cursor) {
        VideoBean bean = new VideoBean();
        // Every bean built here gets media type 0.
        bean.setMediaType(0);
        // id
        int index = cursor.getColumnIndex("_id");
        // getColumnIndex returns -1 when the column is not in the cursor, for example when the
        // projection omits it; the id is then -1.
        if (index != -1) {
            bean.setId(cursor.getInt(index));
        } else {
            bean.setId(-1);
        }
        // size
        index = cursor.getColumnIndex("_size");
        if (index != -1) {
            bean.setSize(cursor.getLong(index));
        } else {
            bean.setSize(-1);
        }
        // path
        index = cursor.getColumnIndex("_data");
        if (index != -1) {
            bean.setPath(cursor.getString(index));
        } else {
            bean.setPath(null);
        }
        //resolution
        index = cursor.getColumnIndex("resolution");
        if (index != -1) {
            bean.setResolution(cursor.getString(index));
        } else {
            bean.setResolution(null);
        }
        //displayName
        index = cursor.getColumnIndex("_display_name");
        if (index != -1) {
            bean.setDiaplayName(cursor.getString(index));
        } else {
            bean.setDiaplayName(null);
        }
        // quanpin is read only below Android R (API 30); on R and later this method leaves it
        // unset.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            //quanPin
            index = cursor.getColumnIndex("quanpin");
            if (index != -1) {
                bean.setNameQuanPin(cursor.getString(index));
            } else {
                bean.setNameQuanPin(null);
            }
        }
        //时长
        index = cursor.getColumnIndex("duration");
        if (index != -1) {
            bean.setDuration(cursor.getInt(index));
        } else {
            bean.setDuration(-1);
        }
        //mimeType
        index = cursor.getColumnIndex("mime_type");
        if (index != -1) {
            bean.setMimeType(cursor.getString(index));
        } else {
            bean.setMimeType(null);
        }
        //orientation
        index = cursor.getColumnIndex("orientation");
        // An orientation that cannot be read defaults to 0 rather than -1.
        if (index != -1) {
            bean.setOrientation(cursor.getInt(index));
        } else {
            bean.setOrientation(0);
        }
        //dateModified
        index = cursor.getColumnIndex("date_modified");
        if (index != -1) {
            // date_modified is in seconds and is multiplied to milliseconds here, so 1500 becomes
            // 1500000.
            bean.setDateModified(cursor.getLong(index) * 1000L);
        } else {
            bean.setDateModified(0);
        }
        return bean;
    }

    /**
     * 关键字搜索
     *
     * @param context
     * @param keyword 关键字
     * @return
     */
    public List<VideoBean> queryByKeyword(Context context, String keyword) {
        // Blocking query with no selection arguments and no sort order, so rows come back in the
        // provider's default order.
        return queryList(context, AppConstants.VideoMediaUri.CONTENT_URI, MediaConfig.getVideoProjection(),
                MediaConfig.buildDataFilter(keyword), null, null);
    }


    /**
     * 关键字搜索(异步)
     *
     * @param context
     * @param keyword 关键字
     * @param l
     */
    public void queryByKeywordAsync(Context context, String keyword, ListConsumer<VideoBean> l) {
        // Same filter as queryByKeyword, but run asynchronously and sorted by display name A to Z,
        // with the list delivered to l.
        executeAsync(context, AppConstants.VideoMediaUri.CONTENT_URI, MediaConfig.getVideoProjection(),
                MediaConfig.buildDataFilter(keyword), null, "_display_name ASC", l);
    }

    /**
     * 按类型查询视频(异步), newest first: type 0 the camera recordings (under DCIM/Camera), any
     * other type the videos outside it
     */
    public void findVideoListByType(Context context, int type, ImageDataCallback<VideoBean> callback) {
        // For type 0, /storage/emulated/0/DCIM/Camera/a.mp4 matches LIKE; for type 1, the same
        // path is excluded by NOT LIKE and /storage/emulated/0/Movies/b.mp4 is kept. The sort uses
        // the raw date_modified in seconds.
        executeAsync(context, AppConstants.VideoMediaUri.CONTENT_URI, MediaConfig.getVideoProjection(),
                "_data" + (type == 0 ? " LIKE ?" : " NOT LIKE ?"), new String[]{"%/DCIM/Camera/%"},
                "date_modified DESC", callback);
    }

    /**
     * 按id查询视频(异步)
     */
    public void findVideoById(Context context, int id, ImageDataCallback<VideoBean> callback) {
        // The id is bound as a string selection argument; no sort order is given, and the callback
        // receives whatever rows match that _id.
        executeAsync(context, AppConstants.VideoMediaUri.CONTENT_URI, MediaConfig.getVideoProjection(),
                "_id = ?", new String[]{String.valueOf(id)}, null, callback);
    }

}
