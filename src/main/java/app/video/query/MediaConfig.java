/*
 * Holds static settings for the media queries: storage paths, camera folder paths per storage root
 * and the column lists used as projections, all built once when the class is first loaded. Static
 * initializers run from top to bottom, so the storage fields exist before the first static block
 * fills storageRoots and derives the camera lists from it. Loading the class calls
 * UpnpApplication.getInstance(), so the application object has to exist by then. buildDataFilter
 * turns a search value into the LIKE condition the loaders use.
 */
package app.video.query;

import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫描本地媒体数据的配置，比如字段
 *
 */
public class MediaConfig {

    /**
     * Read once at class load; later storage changes are not picked up.
     */
    public static String storageRoot = Environment.getExternalStorageDirectory().getPath();
    /**
     * Filled by the first static block; each entry adds one entry to cameraDirs and to
     * cameraDirsLocalized in the same order, so one index refers to the same root in all three
     * lists.
     */
    public static List<String> storageRoots = new ArrayList<>();
    public static String cameraDir = storageRoot + "/DCIM/Camera/";
    /**
     * Same root with the localized camera folder name; like cameraDir it ends with a slash.
     */
    public static String cameraDirLocalized = storageRoot + "/相机/";
    public static List<String> cameraDirs = new ArrayList<>();
    public static List<String> cameraDirsLocalized = new ArrayList<>();

    static {
        // Runs after the field initializers above, so storageRoots is already an empty list for
        // CommonUtils.collectRemovableStorage to fill.
        CommonUtils.collectRemovableStorage(UpnpApplication.getInstance(), storageRoots);
        for (String root : storageRoots) {
            cameraDirs.add(root + "/DCIM/Camera/");
            cameraDirsLocalized.add(root + "/相机/");
        }
    }

    public static ArrayList<String> videoColumns = new ArrayList<>();
    public static ArrayList<String> audioColumns = new ArrayList<>();
    public static ArrayList<String> fileColumns = new ArrayList<>();

    static {
        videoColumns.add(MediaStore.Video.Media._ID);
        videoColumns.add(MediaStore.Video.Media.SIZE);
        videoColumns.add(MediaStore.Video.Media.DATA);
        videoColumns.add(MediaStore.Video.Media.DURATION);
        videoColumns.add(MediaStore.Video.Media.MIME_TYPE);
        videoColumns.add(MediaStore.Video.Media.RESOLUTION);
        videoColumns.add(MediaStore.Video.Media.DISPLAY_NAME); //_name
        // From API level R (30) on nothing is added here; below it the "quanpin" column is
        // requested too, so the video projection has 10 columns before R and 9 from R on.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.R)
        {
        }else{
            videoColumns.add("quanpin");
        }
        videoColumns.add(MediaStore.Video.Media.ORIENTATION);
        videoColumns.add(MediaStore.Video.Media.DATE_MODIFIED);

        audioColumns.add(MediaStore.Audio.Media._ID);
        audioColumns.add(MediaStore.Audio.Media.SIZE);
        audioColumns.add(MediaStore.Audio.Media.DATA);
        audioColumns.add(MediaStore.Audio.Media.DURATION);
        audioColumns.add(MediaStore.Audio.Media.MIME_TYPE);
        audioColumns.add(MediaStore.Audio.Media.ALBUM_ID);
        audioColumns.add(MediaStore.Audio.Media.TITLE);  //_name
        // AudioLoader reads this column as the name quanpin.
        audioColumns.add(MediaStore.Audio.Media.TITLE_KEY); //_quanpin
        audioColumns.add(MediaStore.Audio.Media.ARTIST);
        audioColumns.add(MediaStore.Audio.Media.DATE_MODIFIED);

        fileColumns.add(MediaStore.Files.FileColumns._ID);
        fileColumns.add(MediaStore.Files.FileColumns.DATA);
        fileColumns.add(MediaStore.Files.FileColumns.TITLE);
        fileColumns.add(MediaStore.Files.FileColumns.MIME_TYPE);
        fileColumns.add(MediaStore.Files.FileColumns.DATE_MODIFIED);
    }

    /**
     * A new array is made on each call, so a caller changing it leaves audioColumns untouched.
     */
    public static String[] getAudioProjection() {
        return audioColumns.toArray(new String[audioColumns.size()]);
    }

    public static String[] getVideoProjection() {
        return videoColumns.toArray(new String[videoColumns.size()]);
    }

    /**
     * One "/Record/" path per entry of storageRoots, in the same order; empty when storageRoots is
     * empty.
     */
    public static List<String> getRecordDirs() {
        List<String> storageRecords = new ArrayList<>();
        for (String root : storageRoots)
            storageRecords.add(root + "/Record/");
        return storageRecords;
    }

    /**
     * Only the primary storage root, with a trailing slash.
     */
    public static String getRecordDir() {
        return storageRoot + "/Record/";
    }

    /**
     * For the value it's the result is "_data like '%it''s%'"; a null value is appended as the
     * text null, giving "_data like '%null%'". % and _ inside the value are left as they are, so
     * they act as LIKE wildcards.
     */
    public static String buildDataFilter(String value){
        // Double single quotes so the value stays inside the SQL string literal
        String escaped = value == null ? null : value.replace("'", "''");
        StringBuilder sb = new StringBuilder();
        sb.append(MediaStore.MediaColumns.DATA).append(" like ");
        sb.append("'%").append(escaped).append("%'");
        return sb.toString();
    }

}
