// Stand-in for androidx.preference.PreferenceFragmentCompat as the vendor patched it (vendor androidx preference,
// not served): a fragment showing a settings screen inflated from an XML resource as a list.
// Minified names: i2 onCreatePreferences, s2 setPreferencesFromResource, g findPreference, j2 onCreateRecyclerView,
// b2 getListView.
package androidx.preference;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torviria.widget.recyclerview.VRecyclerView;

import org.xmlpull.v1.XmlPullParser;

import java.util.Deque;
import java.util.LinkedList;

/**
 * onCreate runs i2, which may call s2; s2 inflates the screen, ties it to this fragment and gives
 * the list a new p_2 adapter, as onCreateView also does once a root is set.
 */
public abstract class PreferenceFragmentCompat extends Fragment {
    public static final String ARG_PREFERENCE_ROOT = "androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT";
    private PreferenceScreen root;
    private RecyclerView list;
    private p_2 adapter;

    /** onCreatePreferences */
    public abstract void i2(Bundle savedInstanceState, String rootKey);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        i2(savedInstanceState, args == null ? null : args.getString(ARG_PREFERENCE_ROOT));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list = j2(inflater, container, savedInstanceState);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        if (root != null) {
            adapter = new p_2(root);
            list.setAdapter(adapter);
        }
        return list;
    }

    /** onCreateRecyclerView */
    public RecyclerView j2(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        VRecyclerView view = new VRecyclerView(inflater.getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    /** getListView */
    public RecyclerView b2() {
        return list;
    }

    public RecyclerView getListView() {
        return list;
    }

    /** setPreferencesFromResource: inflates the XML; with a rootKey, the screen of that key is the root. */
    public void s2(int xmlRes, String rootKey) {
        PreferenceScreen screen = inflate(s(), xmlRes);
        if (rootKey != null) {
            Preference p = screen.findPreference(rootKey);
            if (!(p instanceof PreferenceScreen)) {
                throw new IllegalArgumentException("Preference object with key " + rootKey + " is not a PreferenceScreen");
            }
            screen = (PreferenceScreen) p;
        }
        root = screen;
        root.fragment = this;
        root.r0();
        if (list != null) {
            adapter = new p_2(root);
            list.setAdapter(adapter);
        }
    }

    /** findPreference */
    public Preference g(CharSequence key) {
        return root == null || key == null ? null : root.findPreference(key.toString());
    }

    void preferenceChanged(Preference p) {
        if (adapter != null) {
            // Any single preference change redraws every row here, where the real adapter notifies
            // only that preference's position.
            adapter.notifyDataSetChanged();
        }
    }

    void hierarchyChanged() {
        if (adapter != null) {
            adapter.rebuild();
        }
    }

    /** Builds the preferences of an XML resource: a tag names a class (short names are in this package). */
    static PreferenceScreen inflate(Context context, int xmlRes) {
        Deque<PreferenceGroup> groups = new LinkedList<>();
        PreferenceScreen top = null;
        try (XmlResourceParser parser = context.getResources().getXml(xmlRes)) {
            AttributeSet attrs = Xml.asAttributeSet(parser);
            for (int ev = parser.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = parser.next()) {
                if (ev == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    String className = name.indexOf('.') < 0 ? "androidx.preference." + name : name;
                    Preference p = (Preference) Class.forName(className)
                            .getConstructor(Context.class, AttributeSet.class).newInstance(context, attrs);
                    if (groups.isEmpty()) {
                        top = (PreferenceScreen) p;
                    } else if (groups.peek() != null) {
                        groups.peek().addPreference(p);
                    }
                    groups.push(p instanceof PreferenceGroup ? (PreferenceGroup) p : null);
                } else if (ev == XmlPullParser.END_TAG) {
                    groups.pop();
                }
            }
        } catch (Exception e) {
            // Any failure, such as a tag with no class or no (Context, AttributeSet) constructor,
            // ends up here as IllegalStateException, where the real inflater throws
            // InflateException.
            throw new IllegalStateException("cannot inflate preferences " + xmlRes, e);
        }
        return top;
    }
}
