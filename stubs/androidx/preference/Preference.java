// Stand-in for androidx.preference.Preference as the vendor patched it (vendor androidx preference, not served on
// Maven Central): one settings row. It reads android:key/title/summary/defaultValue/layout/widgetLayout/
// persistent/enabled/order/icon, keeps its value in the app's default SharedPreferences (<package>_preferences),
// shows itself as a VListContent row (or its layout), and tells its change (d_2) and click (e_2) listeners.
// The member names are the minified ones that the in-tree TwoStatePreference and the app call.
package androidx.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.AbsSavedState;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torviria.widget.listitem.VListContent;

import java.util.Arrays;

import c0.n_2;

public class Preference extends x_2 implements Comparable<Preference> {
    /**
     * OnPreferenceChangeListener. The in-tree TwoStatePreference also calls d_2.c(context) (the switch helper
     * of the same minified name, which this nested type hides there): it is handed on.
     */
    public interface d_2 {
        boolean i(Preference preference, Object newValue);

        static boolean c(Context context) {
            return com.torviria.widget.components.switches.d_2.c(context);
        }
    }

    /** OnPreferenceClickListener */
    public interface e_2 {
        boolean j(Preference preference);
    }

    /** Saved state of a preference. */
    public static class BaseSavedState extends AbsSavedState {
        public BaseSavedState(Parcel source) {
            super(source);
        }

        public BaseSavedState(Parcelable superState) {
            super(superState);
        }
    }

    private static final int[] ATTRS = sorted(android.R.attr.key, android.R.attr.title, android.R.attr.summary,
            android.R.attr.defaultValue, android.R.attr.layout, android.R.attr.widgetLayout,
            android.R.attr.persistent, android.R.attr.enabled, android.R.attr.order, android.R.attr.icon);

    protected Context w0;
    /** the row, once a switch row has bound it */
    protected VListContent y;
    /** item-click mode: a click on the row toggles */
    protected boolean H;
    /** own accessibility description on the row */
    protected boolean L;
    /** icon size, -1 default */
    protected int M = -1;
    /** show the icon */
    protected boolean E = true;
    /** extra accessibility text */
    protected CharSequence p;
    /** frequent refresh: changes are delivered late */
    protected boolean o0;
    /** a provider's own row view, if any */
    protected View k1;
    /** the row's click listener: performs the click */
    protected View.OnClickListener l1 = v -> H0();

    private String key;
    private CharSequence title;
    private CharSequence summary;
    private Drawable icon;
    private int layoutRes;
    private int widgetLayoutRes;
    private boolean persistent = true;
    private boolean enabled = true;
    private boolean visible = true;
    private int order = Integer.MAX_VALUE;
    private Object defaultValue;
    private d_2 changeListener;
    private e_2 clickListener;
    private View boundView;
    PreferenceGroup parent;
    PreferenceFragmentCompat fragment;
    private boolean attached;

    public Preference(Context context) {
        this(context, null);
    }

    public Preference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Preference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public Preference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        w0 = context;
        A0 = context;
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS, defStyleAttr, defStyleRes);
        key = a.getString(index(android.R.attr.key));
        title = a.getText(index(android.R.attr.title));
        summary = a.getText(index(android.R.attr.summary));
        layoutRes = a.getResourceId(index(android.R.attr.layout), 0);
        widgetLayoutRes = a.getResourceId(index(android.R.attr.widgetLayout), 0);
        persistent = a.getBoolean(index(android.R.attr.persistent), true);
        enabled = a.getBoolean(index(android.R.attr.enabled), true);
        order = a.getInt(index(android.R.attr.order), Integer.MAX_VALUE);
        icon = a.getDrawable(index(android.R.attr.icon));
        if (a.hasValue(index(android.R.attr.defaultValue))) {
            defaultValue = z0(a, index(android.R.attr.defaultValue));
        }
        a.recycle();
        o(context, attrs, defStyleAttr, defStyleRes);
    }

    private static int[] sorted(int... ids) {
        int[] copy = ids.clone();
        Arrays.sort(copy);
        return copy;
    }

    private static int index(int attr) {
        return Arrays.binarySearch(ATTRS, attr);
    }

    /** init hook after the attributes are read */
    protected void o(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    }

    /** onGetDefaultValue */
    protected Object z0(TypedArray a, int index) {
        return a.getString(index);
    }

    /** onSetInitialValue */
    protected void F0(Object defaultValue) {
    }

    public Context getContext() {
        return w0;
    }

    /** getKey */
    public String V() {
        return key;
    }

    public String getKey() {
        return key;
    }

    public CharSequence getTitle() {
        return title;
    }

    /** getTitle */
    public CharSequence e0() {
        return title;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
        o0();
    }

    public CharSequence getSummary() {
        return summary;
    }

    /** getSummary */
    public CharSequence c0() {
        return summary;
    }

    public void setSummary(CharSequence summary) {
        this.summary = summary;
        o0();
    }

    /** getIcon */
    public Drawable O() {
        return icon;
    }

    /** getIcon */
    public Drawable S() {
        return icon;
    }

    /** isIconSpaceReserved */
    public boolean k0() {
        return false;
    }

    /** whether the row brings its own widget instead of the switch */
    public boolean e() {
        return false;
    }

    /** card type of the row (-1 none) */
    public int d() {
        return g();
    }

    public int getOrder() {
        return order;
    }

    @Override
    public int compareTo(Preference other) {
        return Integer.compare(order, other.order);
    }

    /** setLayoutResource */
    public void c1(int layoutResId) {
        layoutRes = layoutResId;
    }

    public int getWidgetLayoutResource() {
        return widgetLayoutRes;
    }

    /** isEnabled */
    public boolean j0() {
        return enabled;
    }

    /** isEnabled */
    public boolean n0() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        o0();
    }

    /** setVisible */
    public void m1(boolean visible) {
        if (this.visible != visible) {
            this.visible = visible;
            hierarchyChanged();
        }
    }

    public boolean isVisible() {
        return visible;
    }

    /** isPersistent */
    public boolean l0() {
        return persistent;
    }

    /** setOnPreferenceChangeListener */
    public void f1(d_2 listener) {
        changeListener = listener;
    }

    /** setOnPreferenceClickListener */
    public void g1(e_2 listener) {
        clickListener = listener;
    }

    /** callChangeListener: true when the new value may be kept */
    public boolean C(Object newValue) {
        return changeListener == null || changeListener.i(this, newValue);
    }

    /** performClick */
    public void H0() {
        if (!j0()) {
            return;
        }
        w0();
        if (clickListener != null) {
            clickListener.j(this);
        }
    }

    /** onClick */
    protected void w0() {
    }

    /** shouldDisableDependents */
    public boolean k1() {
        return !j0();
    }

    /** shouldDisableDependents */
    public boolean p1() {
        return k1();
    }

    /** notifyDependencyChange (no dependents are kept here) */
    public void p0(boolean disableDependents) {
    }

    /** notifyChanged: the row is bound again */
    public void o0() {
        PreferenceFragmentCompat f = fragment();
        if (f != null) {
            f.preferenceChanged(this);
        }
    }

    /** notifyChanged */
    public void s0() {
        o0();
    }

    void hierarchyChanged() {
        PreferenceFragmentCompat f = fragment();
        if (f != null) {
            f.hierarchyChanged();
        }
    }

    PreferenceFragmentCompat fragment() {
        Preference p = this;
        while (p.parent != null) {
            p = p.parent;
        }
        return p.fragment;
    }

    private SharedPreferences prefs() {
        return w0.getSharedPreferences(w0.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /** persistBoolean */
    public boolean J0(boolean value) {
        if (!persistent || key == null) {
            return false;
        }
        prefs().edit().putBoolean(key, value).apply();
        return true;
    }

    /** getPersistedBoolean */
    public boolean V(boolean defaultReturnValue) {
        if (!persistent || key == null) {
            return defaultReturnValue;
        }
        return prefs().getBoolean(key, defaultReturnValue);
    }

    /** onAttached: the initial value is applied */
    public void r0() {
        if (!attached) {
            attached = true;
            F0(defaultValue);
        }
    }

    /** onDetached */
    public void y0() {
        attached = false;
    }

    /** onPrepareForRemoval */
    protected void C0() {
    }

    /** onRestoreInstanceState */
    protected void D0(Parcelable state) {
    }

    /** onSaveInstanceState */
    protected Parcelable E0() {
        return AbsSavedState.EMPTY_STATE;
    }

    /** onInitializeAccessibilityNodeInfo */
    public void A0(n_2 info) {
    }

    /** item-click mode on the row view: the row takes the click */
    protected void Y0(View view, boolean itemClick) {
        view.setClickable(itemClick);
        view.setOnClickListener(itemClick ? l1 : null);
    }

    /** setEnabledStateOnViews */
    protected void T0(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                T0(g.getChildAt(i), enabled);
            }
        }
    }

    /** the bound row view */
    public VListContent k() {
        return boundView instanceof VListContent ? (VListContent) boundView : null;
    }

    View createRowView(ViewGroup parent) {
        if (layoutRes != 0) {
            return LayoutInflater.from(w0).inflate(layoutRes, parent, false);
        }
        return defaultRowView();
    }

    /** the row when no layout is set */
    View defaultRowView() {
        VListContent row = new VListContent(w0);
        if (widgetLayoutRes != 0) {
            row.setCustomWidgetView(LayoutInflater.from(w0).inflate(widgetLayoutRes, row, false));
        }
        return row;
    }

    public void onBindViewHolder(PreferenceViewHolder holder) {
        boundView = holder.itemView;
        if (holder.itemView instanceof VListContent) {
            VListContent row = (VListContent) holder.itemView;
            row.setTitle(title);
            row.setSummary(summary);
            row.setIcon(E ? icon : null);
        } else {
            View t = holder.findViewById(android.R.id.title);
            if (t instanceof TextView) {
                ((TextView) t).setText(title);
            }
            View s = holder.findViewById(android.R.id.summary);
            if (s instanceof TextView) {
                ((TextView) s).setText(summary);
                s.setVisibility(summary == null || summary.length() == 0 ? View.GONE : View.VISIBLE);
            }
        }
        holder.itemView.setOnClickListener(l1);
        T0(holder.itemView, j0());
        bound();
        if (x != null) {
            x.a(holder.itemView);
        }
    }
}
