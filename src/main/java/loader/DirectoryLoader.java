package loader;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;

import com.vivo.upnpserver.R;
import com.vivo.upnpserver.bean.ImageDirBean;
import com.vivo.upnpserver.bean.SpecialImageDirectory;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import callback.ImageDataCallback;

/**
 * Reads the picture albums (media-store buckets) of the phone, each with its newest picture as
 * thumbnail and its picture count. Mode 0: the main albums (camera, then screenshots) and one
 * "other albums" row for the rest; mode 1: those other albums; mode 3 (the picker): every album as
 * a {@link SpecialImageDirectory}, camera first.
 */
public class DirectoryLoader {
    public static final int MODE_MAIN = 0;
    public static final int MODE_OTHERS = 1;
    public static final int MODE_PICKER = 3;
    private static final String[] COLUMNS = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME};

    public void load(Context context, ImageDataCallback<ImageDirBean> callback, final int mode) {
        MediaQuery.run(context, c -> read(c, mode), callback);
    }

    static List<ImageDirBean> read(Context context, int mode) {
        List<ImageDirBean> main = new ArrayList<>();
        List<ImageDirBean> others = new ArrayList<>();
        int otherCount = 0;
        String otherThumbnail = null;
        for (ImageDirBean dir : queryBuckets(context, mode == MODE_PICKER).values()) {
            int kind = kindOf(dir.getPath());
            if (mode == MODE_PICKER) {
                ((SpecialImageDirectory) dir).setKind(kind);
                if (kind == SpecialImageDirectory.KIND_CAMERA) {
                    main.add(0, dir);
                } else {
                    main.add(dir);
                }
            } else if (kind == SpecialImageDirectory.KIND_NONE) {
                others.add(dir);
                otherCount += dir.getCount();
                otherThumbnail = otherThumbnail == null ? dir.getThumbnail() : otherThumbnail;
            } else if (mode == MODE_MAIN) {
                dir.setLabel(context.getString(kind == SpecialImageDirectory.KIND_CAMERA
                        ? R.string.m_st_camera_name : R.string.m_st_screenshots_name));
                main.add(kind == SpecialImageDirectory.KIND_CAMERA ? 0 : main.size(), dir);
            }
        }
        if (mode == MODE_OTHERS) {
            return others;
        }
        if (mode == MODE_PICKER && main.isEmpty()) {
            // The picker always has an album to show: the camera's, empty while no picture is taken.
            File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
            SpecialImageDirectory dir = new SpecialImageDirectory();
            dir.setKind(SpecialImageDirectory.KIND_CAMERA);
            dir.setId(camera.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
            dir.setPath(camera.getAbsolutePath());
            dir.setDirName(context.getString(R.string.m_st_camera_name));
            main.add(dir);
        }
        if (mode == MODE_MAIN && !others.isEmpty()) {
            ImageDirBean row = new ImageDirBean();
            row.setId(-1);
            row.setType(ImageDirBean.TYPE_OTHERS);
            row.setDirName(context.getString(R.string.ui_others_image_list));
            row.setCount(otherCount);
            row.setThumbnail(otherThumbnail);
            main.add(row);
        }
        return main;
    }

    /** Albums in the order of their newest picture. */
    private static Map<Long, ImageDirBean> queryBuckets(Context context, boolean picker) {
        Map<Long, ImageDirBean> buckets = new LinkedHashMap<>();
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, COLUMNS,
                null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                String data = cursor.getString(0);
                long bucketId = cursor.getLong(1);
                ImageDirBean dir = buckets.get(bucketId);
                if (dir == null) {
                    dir = picker ? new SpecialImageDirectory() : new ImageDirBean();
                    dir.setId(bucketId);
                    dir.setDirName(cursor.getString(2));
                    dir.setThumbnail(data);
                    dir.setPath(data == null ? null : new File(data).getParent());
                    buckets.put(bucketId, dir);
                }
                dir.setCount(dir.getCount() + 1);
            }
        }
        return buckets;
    }

    private static int kindOf(String path) {
        String p = path == null ? "" : path.toLowerCase(Locale.ROOT);
        if (p.endsWith("/dcim/camera")) {
            return SpecialImageDirectory.KIND_CAMERA;
        }
        if (p.endsWith("/screenshots")) {
            return SpecialImageDirectory.KIND_SCREENSHOTS;
        }
        return SpecialImageDirectory.KIND_NONE;
    }
}
