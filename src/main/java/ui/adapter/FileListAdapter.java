/*
 * Shows a list of files in ListView rows with a type icon, the name and a check mark. getView
 * reuses a passed-in row or creates one with createItemView, which stores a ViewHolder as the
 * view's tag, then fills it from the file at that position. In a right-to-left layout, names
 * containing no code point in the range tested by containsRtl are forced to left-to-right text,
 * right-aligned. Each row also gets an accessibility description built from its 1-based position,
 * name and file type.
 */
package ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vivo.upnpserver.R;
import com.vivo.upnpserver.utils.AccessibilityUtils;
import com.vivo.upnpserver.utils.CommonUtils;
import com.vivo.upnpserver.utils.FlavorUtils;
import com.vivo.upnpserver.utils.ResourceUtils;

import java.io.File;
import java.util.ArrayList;

public class FileListAdapter extends ArrayAdapter<File> {

    private LayoutInflater inflater;
    private ArrayList<File> files;

    public FileListAdapter(Context context, ArrayList<File> files) {
        // Resource id 0 because getView always inflates its own layout.
        super(context, 0, files);
        inflater = LayoutInflater.from(context);
        this.files = files;
    }

    /**
     * True for a null or empty string, or when any code point lies strictly between 0x600 and
     * 0x6ff; "abc" gives false, and 0x600 or 0x6ff alone also gives false.
     */
    public static boolean containsRtl(String text) {

        if(text == null || text.length() <= 0){
            return true;
        }

        for (int i = 0; i < text.length(); ++i) {
            int code = text.codePointAt(i);
            if (code > 0x600 && code < 0x6ff) {
                return true;
            }
        }
        return false;
    }

    /**
     * 创建列表项
     */
    public View createItemView() {
        ViewHolder viewHolder = new ViewHolder();
        // Inflated without a parent, so the layout_ attributes of the item's root are not applied.
        View view = inflater.inflate(R.layout.item_file, null);
        viewHolder.icon = (ImageView) view.findViewById(R.id.fragment_file_mark);
        viewHolder.nameView = (TextView) view.findViewById(R.id.fragment_file_name);
        viewHolder.checkMark = (ImageView) view.findViewById(R.id.fragment_file_checkmark);
        CommonUtils.setViewNightMode(viewHolder.icon, 0);
        // The tag is how getView finds the holder again when the row is reused.
        view.setTag(viewHolder);
        return view;
    }

    /**
     * 获取adapter缓存的view(没有缓存就创建)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int id;

        if (convertView == null) {
            convertView = createItemView();
        }

        // A row without a holder gets only the accessibility description below.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (null != holder) {
            if(CommonUtils.isRtlLayout()) {
                // Empty names count as RTL here, so they keep their default direction.
                if( !containsRtl(files.get(position).getName()) ) {
                    holder.nameView.setTextDirection(View.TEXT_DIRECTION_LTR);
                    holder.nameView.setGravity(Gravity.RIGHT);
                }
            }
            holder.nameView.setText(files.get(position).getName());
            id = FlavorUtils.getFileTypeIcon(files.get(position));
            holder.icon.setImageResource(id);
            CommonUtils.setViewNightMode(holder.icon, 0);
            // The check mark shows only when the chosen icon is type_return.
            if(id == R.drawable.type_return) {
                holder.checkMark.setVisibility(View.VISIBLE);
            } else {
                holder.checkMark.setVisibility(View.INVISIBLE);
            }
        }

        // Position 0 is described as item 1; the name and the type text follow with no separator.
        AccessibilityUtils.setDescription(convertView,
                ResourceUtils.format(ResourceUtils.getString(R.string.list) , position+1) + files.get(position).getName() +
                        FlavorUtils.getFileTypeDesc(files.get(position)));

        return convertView;
    }

    public class ViewHolder {
        public ImageView icon;
        public TextView nameView;
        public ImageView checkMark;
    }
}
