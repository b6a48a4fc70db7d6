/*
 * A two-state preference that keeps a boolean checked value, persists it, and binds it to a
 * VLoadingMoveBoolButton inside a VListContent row. Toggles come in through the row click handler
 * w0 when tempItemClick is set, and through the compat listener that setupSwitchButton installs on
 * the switch. Both paths reach setChecked, setCheckedAlways or performCheckedChanged, which update
 * checked and tempChecked together and then either animate the button or notify the preference.
 * refreshAccessState recomputes tempItemClick during binding, in H0, and whenever the secure
 * enabled-accessibility-services setting changes while the preference is attached. The checked
 * value survives instance-state saving through SavedState.
 */
package androidx.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.VViewUtils;
import com.torviria.widget.components.switches.VLoadingMoveBoolButton;
import com.torviria.widget.components.switches.VMoveBoolButton;
import com.torviria.widget.components.switches.d_2;
import com.torviria.widget.listitem.VListContent;

public abstract class TwoStatePreference extends Preference {
    private static final String TAG = "vandroidxpreference_5.0.1.1_VTwoStatePreference";

    /**
     * Scratch buffer shared by both accessibility paths; it is filled, read and reset to length
     * zero within one call, so text never carries over between nodes.
     */
    private StringBuilder accessibilityDescription;
    private CharSequence checkedSummary;
    /**
     * Lets the first setChecked call run even when the value equals the default false, so the
     * state is always recorded and passed to J0 once.
     */
    private boolean checkedInitialized;
    private boolean invertCheckedState;
    private VMoveBoolButton.m_2 waitListener;
    protected boolean tempItemClick;
    protected boolean switchEnabled = true;
    /**
     * The cached wait type, where -1 means no wait type; getWaitType overwrites it whenever an
     * Integer tag is present, and w0 tests this cached field directly.
     */
    private int waitType = -1;
    /**
     * Runs on the main looper so the debounced message 1024 calls performCheckedChanged on the UI
     * thread, using whatever tempChecked holds when the delay ends.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1024) {
                performCheckedChanged(switchButton, tempChecked);
            }
        }
    };
    protected VLoadingMoveBoolButton switchButton;
    protected boolean checked;
    /**
     * Tracks the latest value reported by the switch, which can run ahead of checked while a
     * toggle is still being resolved; setupSwitchButton compares it with the button to decide on a
     * direct resync.
     */
    protected boolean tempChecked;
    private ContentObserver accessibilityServiceObserver;
    /**
     * Never attached to a window; it only carries the wait listener and wait type tags that
     * getWaitListener and getWaitType read.
     */
    private View tagHolderView;
    private CharSequence uncheckedSummary;
    protected CharSequence checkedDescription;
    protected CharSequence uncheckedDescription;

    /**
     * Construct a new TwoStatePreference with the given style options.
     *
     * @param context      The Context that will style this preference
     * @param attrs        Style attributes that differ from the default
     * @param defStyleAttr An attribute in the current theme that contains a
     *                     reference to a style resource that supplies default values for
     *                     the view.
     * @param defStyleRes  A resource identifier of a style resource that
     *                     supplies default values for the view.
     */
    public TwoStatePreference(@NonNull Context context, @Nullable AttributeSet attrs,
                              int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        tagHolderView = new View(context);
        // Both spoken states come from framework string resources resolved through the global
        // identifier lookup; performCheckedChanged announces them and the accessibility node code
        // uses them as state descriptions.
        checkedDescription = VResUtils.getString(context, VGlobalThemeUtils.getGlobalIdentifier(w0, "accessibility_shortcut_menu_item_status_on", "string", "android"));
        uncheckedDescription = VResUtils.getString(context, VGlobalThemeUtils.getGlobalIdentifier(w0, "accessibility_shortcut_menu_item_status_off", "string", "android"));
        // The observer is registered in r0 and unregistered in y0, so it only fires while the
        // preference is attached.
        accessibilityServiceObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange, Uri uri, int userId) {
                if (VLogUtils.sIsDebugOn) {
                    VLogUtils.d(TAG, e0() + " ContentObserver onChange ");
                }
                // The refresh is posted on the bound row view 200 ms later, after the setting
                // change has settled; with no row bound yet, nothing is refreshed and
                // initSwitchButton will refresh on the next bind.
                if (y != null) {
                    y.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshAccessState();
                        }
                    }, 200);
                }
            }
        };
    }

    /**
     * Construct a new TwoStatePreference with the given style options.
     *
     * @param context      The Context that will style this preference
     * @param attrs        Style attributes that differ from the default
     * @param defStyleAttr An attribute in the current theme that contains a
     *                     reference to a style resource that supplies default values for
     *                     the view.
     */
    public TwoStatePreference(@NonNull Context context, @Nullable AttributeSet attrs,
                              int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Construct a new TwoStatePreference with the given style options.
     *
     * @param context The Context that will style this preference
     * @param attrs   Style attributes that differ from the default
     */
    public TwoStatePreference(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Announces the new state first, then settles it. In the item-click path, a value that C
     * rejects is reverted: for example isChecked true with C(true) false leads to
     * setCheckedAlways(false), so the switch goes back to off. The other path goes through
     * applyCheckedState instead.
     */
    private void performCheckedChanged(View buttonView, boolean isChecked) {
        VLogUtils.d(TAG, "onPerformCheckedChanged isChecked=" + isChecked);
        if (isChecked) {
            buttonView.announceForAccessibility(checkedDescription);
        } else {
            buttonView.announceForAccessibility(uncheckedDescription);
        }
        if (tempItemClick) {
            if (VLogUtils.sIsDebugOn) {
                VLogUtils.d(TAG, "onCheckedChanged callChangeListener");
            }
            if (C(isChecked)) {
                setCheckedAlways(isChecked);
                //设置为非等待
                resetNotWaitChange(isChecked);
            } else {
                setCheckedAlways(!isChecked);
            }
        } else {
            applyCheckedState(isChecked);
            resetNotWaitChange(isChecked);
        }
    }

    /**
     * Sets the checked state even if it has not changed.
     */
    private void setCheckedAlways(boolean checked) {
        if (VLogUtils.sIsDebugOn) {
            VLogUtils.d(TAG, "setCheckedAlways checked=" + checked + ",mChecked=" + this.checked);
        }

        final boolean changed = this.checked != checked;
        this.checked = checked;
        tempChecked = checked;
        checkedInitialized = true;
        J0(this.checked);


        // Notifying also applies when the value changed but no switch is bound, because there is
        // no button to animate.
        if ((!tempItemClick && !d_2.c(w0))
                || (changed && switchButton == null)) {
            if (VLogUtils.sIsDebugOn) {
                VLogUtils.d(TAG, "setCheckedAlways notifyChanged");
            }

            p0(k1());
            o0();
        } else if (tempItemClick && d_2.c(w0)) {
            if (switchButton != null) {
                if (VLogUtils.sIsDebugOn) {
                    VLogUtils.d(TAG, "setCheckedAlways VLoadingMoveBoolButton Anim");
                }
                p0(k1());

                // The button is driven directly so its animation shows, rather than rebinding the
                // row through o0.
                switchButton.setChecked(checked);

                resetNotWaitChange(checked);
            }
        }
    }

    @Override
    public void A0(c0.n_2 info) {
        super.A0(info);
        if (L) {
            if (VRomVersionUtils.getCurrentRomVersion() >= 12) {
                info.w0(isChecked() ? checkedDescription : uncheckedDescription);
                if (accessibilityDescription == null) {
                    accessibilityDescription = new StringBuilder();
                }
                accessibilityDescription.append(e0());
                if(!TextUtils.isEmpty(p)) {
                    accessibilityDescription.append(".");
                    accessibilityDescription.append(p);
                }
                info.Z(accessibilityDescription.toString());
                info.V(Switch.class.getName());
                info.T(true);
                // 清空
                accessibilityDescription.setLength(0);
            }
        }
    }

    /**
     * Applies a checked state to this Preference and persists it.
     *
     * @param isChecked The checked state to apply to the preference
     */
    public void applyCheckedState(boolean isChecked) {
        // A rejected value leaves checked untouched and only pushes the button back to the
        // opposite state without animation. Calling super.H0 directly skips this class's H0
        // override, so no access-state refresh happens here.
        if (C(isChecked)) {
            setChecked(isChecked);
        } else {
            switchButton.setCheckedDirectly(!isChecked);
        }
        super.H0();
    }

    @Override
    protected void C0() {
        super.C0();
        if (switchButton != null) {
            // Runs after the superclass step and only when a switch has been bound by
            // setupSwitchButton.
            switchButton.j();
        }
    }

    /**
     * Refreshes the item-click state from the accessibility services status.
     */
    public void refreshAccessState() {
        // tempItemClick is true when either H or the d_2.c(w0) check is true. It decides whether a
        // row click toggles the value in w0, and whether H0 reaches the superclass.
        tempItemClick = H || d_2.c(w0);
        if (VLogUtils.sIsDebugOn) {
            VLogUtils.d(TAG, e0() +",refreshAccessState mTempItemClick=" + tempItemClick + ",mIsItemClick=" + H + ",readAccessibilityServicesStatus="+d_2.c(w0));
        }
        if (!tempItemClick && y != null) {
            Y0(y, false);
        }
        if (tempItemClick) {
            if (y != null) {
                Y0(y, true);
                // The themed background is swapped in only when the global theme is applied and
                // d() returns -1.
                if (VGlobalThemeUtils.isApplyGlobalTheme(w0) && d() == -1) {
                    y.setBackground(VResUtils.getDrawable(w0, VGlobalThemeUtils.getGlobalIdentifier(w0, com.torviria.widget.vclickdrawable.R.color.torviria_vclickdrawable_background_rom13_5, true, "vigour_preference_unround_light", "drawable", "vivo")));
                }
            }
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void D0(@Nullable Parcelable state) {
        // The exact class check means a subclass's saved state falls through to the superclass
        // unchanged.
        if (state != null && state.getClass().equals(SavedState.class)) {
            // Restore the instance state
            SavedState myState = (SavedState) state;
            super.D0(myState.getSuperState());
            // Restoring goes through setChecked, so the usual change checks and button update
            // apply.
            setChecked(myState.checked);
        } else {
            super.D0(state);
        }
    }

    /**
     * 设置非等待
     */
    public void resetNotWaitChange(boolean isChecked) {
        // The switch's callback and wait mode first follow whether a wait listener exists. The
        // wait type then overrides only the not-wait flag.
        if (getWaitListener() != null && switchButton != null) {
            // 重置状态回调
            switchButton.setCheckedCallBack(true);
            switchButton.setNotWait(false);
            switchButton.setOnWaitListener(getWaitListener());
        } else if (switchButton != null) {
            // 重置状态回调
            switchButton.setCheckedCallBack(false);
            switchButton.setNotWait(true);
            switchButton.setOnWaitListener(null);
        }
        VLogUtils.d(TAG, "resetNotWaitChange isChecked="+isChecked+",mWaitType="+waitType+",mVLoadingMoveBoolButton="+switchButton);
        // For example, with wait type 0 and isChecked true, setNotWait(false) applies, so the
        // switch waits when turning on. Type 1 waits when turning off, type 2 always waits, and
        // any other value, including -1, never waits.
        switch (getWaitType()) {
            case 0:
                if (switchButton != null) {
                    switchButton.setNotWait(!isChecked);
                }
                break;
            case 1:
                if (switchButton != null) {
                    switchButton.setNotWait(isChecked);
                }
                break;
            case 2:
                switchButton.setNotWait(false);
                break;
            default:
                if (switchButton != null) {
                    switchButton.setNotWait(true);
                }
                break;
        }
    }

    @Nullable
    @Override
    protected Parcelable E0() {
        final Parcelable superState = super.E0();
        // When l0() is true the superclass state is returned unwrapped, and D0 will then skip the
        // checked restore.
        if (l0()) {
            // No need to save instance state
            return superState;
        }
        final SavedState myState = new SavedState(superState);
        myState.checked = isChecked();
        return myState;
    }


    /**
     * Sets the checked state.
     *
     * @param checked The checked state.
     */
    public void setChecked(boolean checked) {
        if (VLogUtils.sIsDebugOn) {
            VLogUtils.d(TAG, "setChecked checked=" + checked + ",mChecked=" + this.checked);
        }

        final boolean changed = this.checked != checked;

        // Nothing happens for a repeated value once initialized. On the first call with an
        // unchanged value, the fields are set and J0 runs, but neither notification nor animation
        // follows.
        if (changed || !checkedInitialized) {

            this.checked = checked;
            tempChecked = checked;
            checkedInitialized = true;
            J0(this.checked);


            // A changed value triggers a notification whenever d_2.c(w0) is false or no switch is
            // bound; otherwise the bound switch is animated and its wait mode is reset.
            if ((changed && !d_2.c(w0))
                    || (changed && switchButton == null)) {
                if (VLogUtils.sIsDebugOn) {
                    VLogUtils.d(TAG, "setChecked notifyChanged");
                }

                p0(k1());
                o0();
            } else if (changed && d_2.c(w0)) {
                if (switchButton != null) {
                    if (VLogUtils.sIsDebugOn) {
                        VLogUtils.d(TAG, "setChecked VLoadingMoveBoolButton Anim");
                    }

                    switchButton.setChecked(checked);

                    resetNotWaitChange(checked);
                }
            } else if (changed) {
                if (VLogUtils.sIsDebugOn) {
                    VLogUtils.d(TAG, "setChecked");
                }

                p0(k1());
                o0();
            }
        }
    }

    @Override
    protected void F0(Object defaultValue) {
        // A null default becomes false before it is passed through V, and the result is applied
        // through setChecked.
        setChecked(V((Boolean) (defaultValue == null ? false : defaultValue)));
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Sets whether dependents are disabled when this preference is checked instead of unchecked.
     */
    public void setInvertCheckedState(boolean inverted) {
        invertCheckedState = inverted;
    }

    @Override
    public void H0() {
        // The access state is refreshed first so the check below uses the current tempItemClick.
        // With a switch bound and item click off, the superclass step is skipped.
        refreshAccessState();
        if (switchButton == null || tempItemClick) {
            super.H0();
        }
    }

    @Override
    public boolean k1() {
        // For example, with invertCheckedState false and checked false, the first term is true, so
        // the result is true no matter what super.k1() returns. Inverting flips which state yields
        // true.
        return (invertCheckedState ? checked : !checked) || super.k1();
    }

    /**
     * Sets the summary to be shown when the switch is unchecked.
     *
     * @param summary The summary to be shown when the switch is unchecked.
     */
    public void setUncheckedSummary(@Nullable CharSequence summary) {
        // Only the summary for the current state triggers o0, so setting the unchecked text while
        // checked waits for the next refresh.
        uncheckedSummary = summary;

        // Update if unchecked
        if (!isChecked()) {
            o0();
        }
    }

    /**
     * Returns the summary to be shown when the switch is unchecked.
     */
    @Nullable
    public CharSequence getUncheckedSummary() {
        return uncheckedSummary;
    }

    /**
     * Sets the summary to be shown when the switch is checked.
     *
     * @param summary The summary to be shown when the switch is checked.
     */
    public void setCheckedSummary(@Nullable CharSequence summary) {
        checkedSummary = summary;

        // Update if checked
        if (isChecked()) {
            o0();
        }
    }

    /**
     * Returns the summary to be shown when the switch is checked.
     */
    @Nullable
    public CharSequence getCheckedSummary() {
        return checkedSummary;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    protected void updateSummaryView(View view) {
        // Any view that is not a TextView is ignored, which includes a missing summary view.
        if (!(view instanceof TextView)) {
            return;
        }

        final TextView summaryView = (TextView) view;

        // Priority is the summary for the current state, then c0(). If none of them is non-empty,
        // the view is hidden with GONE and keeps its old text.
        boolean useDefaultSummary = true;
        if (checked && !TextUtils.isEmpty(checkedSummary)) {
            summaryView.setText(checkedSummary);
            useDefaultSummary = false;
        } else if (!checked && !TextUtils.isEmpty(uncheckedSummary)) {
            summaryView.setText(uncheckedSummary);
            useDefaultSummary = false;
        }

        if (useDefaultSummary) {
            final CharSequence summary = c0();
            if (!TextUtils.isEmpty(summary)) {
                summaryView.setText(summary);
                useDefaultSummary = false;
            }
        }

        int newVisibility = View.GONE;
        if (!useDefaultSummary) {
            // Someone has written to it
            newVisibility = View.VISIBLE;
        }

        // Visibility is written only when it differs from the current value.
        if (newVisibility != summaryView.getVisibility()) {
            summaryView.setVisibility(newVisibility);
        }
    }

    protected void updateSummary(@NonNull m_2 holder) {
        updateSummaryView(holder.M(android.R.id.summary));
    }

    static class SavedState extends BaseSavedState {
        public static final Creator<SavedState> CREATOR =
                new Creator<SavedState>() {
                    @Override
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    @Override
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };

        /**
         * Written as 1 or 0 after the superclass state and read back in the same order; any other
         * read value counts as unchecked.
         */
        boolean checked;

        SavedState(Parcel source) {
            super(source);
            checked = source.readInt() == 1;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(checked ? 1 : 0);
        }

        SavedState(Parcelable superState) {
            super(superState);
        }
    }

    @Override
    protected void o(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super.o(context, attrs, defStyleAttr, defStyleRes);
        // This setting is a static call on the button class, so it does not belong to this
        // instance.
        VLoadingMoveBoolButton.setCompatible(true);
        waitChangeEnabled = true;
    }

    @Override
    public void r0() {
        if (VLogUtils.sIsDebugOn) {
            VLogUtils.d(TAG, e0() +" onAttached");
        }
        // Any change to the secure list of enabled accessibility services, including changes for
        // descendant URIs, reaches the observer created in the constructor.
        w0.getContentResolver().registerContentObserver(Settings.Secure.getUriFor(Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES), true, accessibilityServiceObserver);
        super.r0();
    }

    protected boolean waitChangeEnabled = true;

    public Object getWaitListener() {
        // A VMoveBoolButton.m_2 stored as a tag on the holder view takes precedence over the
        // waitListener field.
        Object object = VViewUtils.getTag(tagHolderView, R.id.torviria_switch_waitlistener_rom14);
        if (object instanceof VMoveBoolButton.m_2) {
            if (VLogUtils.sIsDebugOn) {
                VLogUtils.d(TAG, "getWaitListener waitListener="+object);
            }
            return (VMoveBoolButton.m_2) object;
        }
        if (VLogUtils.sIsDebugOn) {
            VLogUtils.d(TAG, "getWaitListener mOnWaitListener="+waitListener);
        }
        return waitListener;
    }


    @Override
    protected void w0() {
        // The superclass runs first. Toggling here only happens when tempItemClick is set, because
        // otherwise the switch itself handles input.
        super.w0();
        if (VLogUtils.sIsDebugOn) {
            VLogUtils.d(TAG, e0()+",onClick mTempItemClick="+tempItemClick+",mVLoadingMoveBoolButton="+switchButton);
        }
        if (!this.tempItemClick) {
            return;
        }

        // The target state is the opposite of the current checked value.
        boolean isChecked = !isChecked();
        if (switchButton != null && switchButton.getMoveBoolButton() != null) {
            switchButton.getMoveBoolButton().performClick();
            // With no wait type cached, the state is committed at once instead of waiting for a
            // callback. This test uses the cached field without calling getWaitType.
            if (waitType == -1) {
                checked = isChecked;
                tempChecked = isChecked;
            }
        } else {
            // With no inner button, C must accept the value before setChecked applies it.
            if (C(isChecked)) {
                setChecked(isChecked);
            }
        }
        // 同步 permittedProviderView
        View permittedProviderView = k1;
        // A framework Switch found in the k1 view is kept in step, set to the new value when C
        // accepts it and back to the old one otherwise.
        if (permittedProviderView != null) {
            View view = permittedProviderView.findViewById(android.R.id.switch_widget);
            if (view instanceof Switch) {
                VLogUtils.d(TAG, "mGoogleItemView view sync");
                Switch switchBkv = (Switch) view;
                if (C(isChecked)) {
                    switchBkv.setChecked(isChecked);
                } else {
                    switchBkv.setChecked(!isChecked);
                }
            }
        }
    }

    private VMoveBoolButton moveBoolButton;

    public int getWaitType() {
        // A non-Integer or missing tag leaves the cached value, so -1 stays until an Integer tag
        // is found.
        Object object = VViewUtils.getTag(tagHolderView, R.id.torviria_switch_waittype_rom14);
        if (object instanceof Integer) {
            waitType = (Integer) object;
            if (VLogUtils.sIsDebugOn) {
                VLogUtils.d(TAG, e0() +" getWaitType mWaitType="+waitType);
            }
        }
        return waitType;
    }

    protected void initSwitchButton(View mView) {
        // The refresh comes first so tempItemClick is current before the row's click styling and
        // background are decided below.
        refreshAccessState();

        // The bound view must be a VListContent, otherwise the cast throws.
        y = (VListContent) mView;
        y.setOnClickListener(l1);

        if (M != -1) {
            y.setIconSize(M);
        }
        y.setIcon(E ? O() : null);

        // With the icon flag E set but no icon from O(), the icon slot becomes INVISIBLE or GONE
        // depending on k0(), but only when M is not -1.
        if (E && O() == null) {
            if (M != -1) {
                y.getIconView().setVisibility(k0() ? View.INVISIBLE : View.GONE);
            }
        }

        y.setTitle(e0());
        // Widget type 3 is set only when e() is false; when e() is true, setupSwitchButton also
        // returns early.
        if (!e()) {
            y.setWidgetType(3);
        }
        y.setBadgeVisible(s);
        if (tempItemClick) {
            Y0(y, true);
            if (VGlobalThemeUtils.isApplyGlobalTheme(w0) && d() == -1) {
                y.setBackground(VResUtils.getDrawable(w0, VGlobalThemeUtils.getGlobalIdentifier(w0, com.torviria.widget.vclickdrawable.R.color.torviria_vclickdrawable_background_rom13_5, true, "vigour_preference_unround_light", "drawable", "vivo")));
            }
        }
        T0(mView, j0());
        VLogUtils.d(TAG, "initSwitchButtonRom14");
        setupSwitchButton(y);
    }

    @Override
    public void y0() {
        if (VLogUtils.sIsDebugOn) {
            VLogUtils.d(TAG, e0() +" onDetached");
        }
        // Pairs with the registration in r0 so the observer stops once detached.
        w0.getContentResolver().unregisterContentObserver(accessibilityServiceObserver);
        super.y0();
    }

    protected void setupSwitchButton(VListContent switchRom13) {
        // When e() is true, switchButton keeps its previous value, which may be null; several
        // paths check for null before using it.
        if (e()) {
            VLogUtils.d(TAG, "SwitchButton Custom");
            return;
        }

        VLoadingMoveBoolButton switchButton = (VLoadingMoveBoolButton) switchRom13.getSwitchView();
        // No-op listeners are installed before the field is assigned, so no earlier callbacks run
        // during setup. The compat one is replaced at the end of this method.
        switchButton.setComptCheckedChangedListener(new VLoadingMoveBoolButton.e_2() {
            @Override
            public void b(View buttonView, boolean isChecked) {

            }
        });
        switchButton.setOnBBKCheckedChangeListener(new VMoveBoolButton.l_2() {
            @Override
            public void b(VMoveBoolButton buttonView, boolean isChecked) {

            }
        });
        this.switchButton = switchButton;

        // When L is set, the row speaks for the switch: the switch is removed from focus and
        // accessibility, and the row's node carries the state text and a title-plus-p description
        // as a checkable Switch.
        if (L) {
            switchRom13.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        info.setStateDescription(isChecked() ? checkedDescription : uncheckedDescription);
                    }

                    if (accessibilityDescription == null) {
                        accessibilityDescription = new StringBuilder();
                    }
                    accessibilityDescription.append(e0());
                    if(!TextUtils.isEmpty(p)) {
                        accessibilityDescription.append(".");
                        accessibilityDescription.append(p);
                    }
                    info.setContentDescription(accessibilityDescription.toString());
                    info.setClassName(Switch.class.getName());
                    info.setCheckable(true);
                    // 清空
                    accessibilityDescription.setLength(0);
                }
            });
            switchButton.setFocusable(false);
            switchButton.setFocusableInTouchMode(false);
            switchButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
        moveBoolButton = switchButton.getMoveBoolButton();
        switchButton.e(VThemeIconUtils.getFollowSystemColor());
        // A wait listener enables callbacks and waiting and then applies the wait type. Without
        // one, the switch never waits. Either way, waitChangeEnabled ends up false.
        if (getWaitListener() != null && switchButton != null) {
            // 重置状态回调
            switchButton.setCheckedCallBack(true);
            switchButton.setNotWait(false);
            switchButton.setOnWaitListener(getWaitListener());

            waitChangeEnabled = false;
            resetNotWaitChange(isChecked());
        } else if (switchButton != null) {
            // 重置状态回调
            switchButton.setCheckedCallBack(false);
            switchButton.setNotWait(true);
            switchButton.setOnWaitListener(null);

            waitChangeEnabled = false;
        }
        switchButton.setCallbackType(1);

        VLogUtils.d(TAG, e0() +":initSwitchButtonRom14 isChecked()="+isChecked()+",mVLoadingMoveBoolButton.isChecked()="+switchButton.i()+",mTempChecked="+ tempChecked);

        // The button is resynced to isChecked() without animation only when tempChecked and the
        // button's own state disagree.
        if (tempChecked != switchButton.i()) {
            switchButton.setCheckedDirectly(isChecked());
        }

        switchButton.k();
        switchButton.setComptCheckedChangedListener(new VLoadingMoveBoolButton.e_2() {
            @Override
            public void a(boolean isChecked) {
                // When o0 is set, each report cancels any pending message and restarts a 250 ms
                // timer. For example, toggles at 0 ms and 100 ms produce a single
                // performCheckedChanged at about 350 ms with the second value.
                VLogUtils.d(TAG, e0() + " onPerformClickCheckedChanged isChecked=" + isChecked+",mFrequentRefresh="+o0);
                tempChecked = isChecked;
                if (o0) {
                    handler.removeCallbacksAndMessages(null);
                    handler.sendEmptyMessageDelayed(1024, 250);
                }
            }

            @Override
            public void b(View buttonView, boolean isChecked) {
                // When o0 is set, the debounced message from a() takes over, so this direct
                // callback does nothing.
                if (o0) {
                    return;
                }
                VLogUtils.d(TAG, "onCheckedChanged isChecked=" + isChecked + ",isChecked()=" + isChecked() + ",mTempItemClick=" + tempItemClick);
                performCheckedChanged(buttonView, isChecked);
            }
        });
    }

    @Nullable
    @Override
    protected Object z0(@NonNull TypedArray a, int index) {
        // A missing attribute value defaults to false.
        return a.getBoolean(index, false);
    }

}
