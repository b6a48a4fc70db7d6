/*
 * Builds one tab title view per category in a bar and keeps the bar's selected state in step with
 * the pager index. loadFileList queries the documents on MediaQuery's background thread, splits
 * them into per-category lists, and delivers the map to FileListListener on the main thread.
 * queryDocuments is static and also takes a keyword, so it can serve a name search on its own. A
 * category's index is at once its tab position, its CATEGORY_TYPES row and its map key.
 */
package loader;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.vivo.upnpserver.bean.MediaBaseBean;
import com.vivo.upnpserver.utils.Logger2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The document screen's tabs: one title view per category above the pager, and the media-store
 * read that fills every category at once (documents are the files whose MIME type is one of
 * CATEGORY_TYPES).
 */
public class TabController {
    private static final String TAG = "TabController";
    /** MIME types of each tab; tab 0 (all) takes every one of them. */
    static final String[][] CATEGORY_TYPES = {
            {},
            {"application/msword", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
            {"application/vnd.ms-excel", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"},
            {"application/vnd.ms-powerpoint", "application/mspowerpoint",
                    "application/vnd.openxmlformats-officedocument.presentationml.presentation"},
            {"application/pdf"},
            {"text/plain"}};
    /**
     * Order matters: queryDocuments reads the cursor by these positions, 0 to 5.
     */
    private static final String[] COLUMNS = {MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.DISPLAY_NAME, MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.DATE_MODIFIED};

    private final Context context;
    private final ViewPager pager;
    private final ViewGroup tabBar;
    private final FileListListener listener;

    public TabController(Context context, ViewPager pager, ViewGroup tabBar, FileListListener listener) {
        this.context = context;
        this.pager = pager;
        this.tabBar = tabBar;
        this.listener = listener;
    }

    /** One tab view per title; tapping one shows its page. */
    public void setTitles(String[] titles) {
        // Clearing first means a second call replaces the tabs instead of appending to them.
        tabBar.removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            TextView tab = new TextView(context);
            tab.setText(titles[i]);
            tab.setPadding(24, 16, 24, 16);
            // The loop variable is copied into a final local so the click lambda captures this
            // tab's index.
            final int index = i;
            tab.setOnClickListener(v -> selectTab(index));
            tabBar.addView(tab);
        }
        // The rebuilt bar takes its highlight from the pager's current page.
        markSelected(pager.getCurrentItem());
    }

    /** Titles change in place (the counts after a load). */
    public void updateTitles(String[] titles) {
        // Stops at the shorter of the titles and the existing tabs, so extra titles are ignored.
        // Each child is expected to be a TextView added by setTitles.
        for (int i = 0; i < titles.length && i < tabBar.getChildCount(); i++) {
            ((TextView) tabBar.getChildAt(i)).setText(titles[i]);
        }
    }

    public void selectTab(int index) {
        pager.N(index, false);
        // Nothing in this class listens to the pager, so the highlight is set here as well.
        markSelected(index);
    }

    private void markSelected(int index) {
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            // Exactly one tab ends up selected. An index out of range leaves none selected.
            tabBar.getChildAt(i).setSelected(i == index);
        }
    }

    /**
     * Reads every category again and hands the lists to the listener; select shows tab first.
     */
    public void loadFileList(int tab, boolean select) {
        if (select) {
            // Selection happens at once, before the background read starts.
            selectTab(tab);
        }
        // MediaQuery hands over a list, so the map is wrapped in a one-element list and unwrapped
        // with get(0). The null keyword reads every document.
        MediaQuery.run(context, c -> Collections.singletonList(categorize(queryDocuments(c, null))),
                rows -> listener.onFileListLoaded(rows.get(0)));
    }

    /** The documents, those whose name holds keyword when it is given. */
    public static List<MediaBaseBean> queryDocuments(Context context, String keyword) {
        // Tab 0's empty row adds nothing. The union is 2+2+3+1+1 = 9 types, giving "IN
        // (?,?,?,?,?,?,?,?,?)".
        List<String> types = new ArrayList<>();
        for (String[] category : CATEGORY_TYPES) {
            types.addAll(Arrays.asList(category));
        }
        StringBuilder selection = new StringBuilder(MediaStore.Files.FileColumns.MIME_TYPE + " IN (");
        // One placeholder per type; the type strings are bound as arguments rather than written
        // into the SQL.
        for (int i = 0; i < types.size(); i++) {
            selection.append(i == 0 ? "?" : ",?");
        }
        selection.append(")");
        List<String> args = new ArrayList<>(types);
        if (keyword != null) {
            selection.append(" AND ").append(MediaStore.Files.FileColumns.DISPLAY_NAME).append(" LIKE ?");
            // The % on both sides makes this a contains-match: "plan" matches "Q3 plan.docx". A %
            // or _ inside the keyword also acts as a wildcard.
            args.add("%" + keyword + "%");
        }
        List<MediaBaseBean> list = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"), COLUMNS,
                selection.toString(), args.toArray(new String[0]), null)) {
            while (cursor != null && cursor.moveToNext()) {
                MediaBaseBean bean = new MediaBaseBean();
                bean.setId(cursor.getInt(0));
                bean.setPath(cursor.getString(1));
                bean.setDiaplayName(cursor.getString(2));
                bean.setMimeType(cursor.getString(3));
                bean.setSize(cursor.getLong(4));
                // DATE_MODIFIED is in seconds; multiplying by 1000 gives milliseconds, so 60
                // becomes 60000.
                bean.setDateModified(cursor.getLong(5) * 1000L);
                list.add(bean);
            }
        } catch (RuntimeException e) {
            Logger2.e(TAG, "queryDocuments " + e);
        }
        return list;
    }

    /** Every category's list under its index; all documents under "0". */
    static Map<String, List<MediaBaseBean>> categorize(List<MediaBaseBean> documents) {
        Map<String, List<MediaBaseBean>> map = new HashMap<>();
        // "0" gets its own list, but the beans are shared with the category lists, not copied.
        map.put("0", new ArrayList<>(documents));
        for (int i = 1; i < CATEGORY_TYPES.length; i++) {
            List<String> types = Arrays.asList(CATEGORY_TYPES[i]);
            List<MediaBaseBean> list = new ArrayList<>();
            for (MediaBaseBean bean : documents) {
                // Matching is on the exact MIME string; "application/mspowerpoint" lands in tab 3.
                // The types of different rows are distinct, so no document appears in two
                // categories.
                if (types.contains(bean.getMimeType())) {
                    list.add(bean);
                }
            }
            // Keys are the strings "1" to "5", the form FileListListener expects.
            map.put(String.valueOf(i), list);
        }
        return map;
    }
}
