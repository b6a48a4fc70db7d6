/*
 * Builds and binds a preference category header and, when p() returns true, lays its children out
 * as one card. onBindViewHolder marks the row as an accessibility heading, then loadVivoListItem
 * sets up the content padding, the divider and the VListHeading (title, loading indicator,
 * summary, widget). Next, initCardStyle gives each of the first D1() children a position code
 * through y and copies the group's card values to them. N1 calls L1, reruns initCardStyle, then
 * calls s0 on each preference in x1 whose j() no longer matches g().
 */
package androidx.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torviria.core.utils.VDeviceUtils;
import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VPixelUtils;
import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.widget.listitem.VListHeading;

/**
 * A category of preferences.
 */
public class PreferenceCategory extends PreferenceGroup{
    /**
     * Minimum heading height in card mode when the heading falls to a title branch below: 38 dp on
     * pads, 40 dp otherwise, converted to pixels once per instance.
     */
    private final int z1 = VPixelUtils.dp2Px(VDeviceUtils.isPad() ? 38 : 40);
    /**
     * Set to D1() each time initCardStyle gets past its card-mode check; not read anywhere else in
     * this class.
     */
    private int A1 = 0;

    public PreferenceCategory(@NonNull Context context, @Nullable AttributeSet attrs,
                              int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Runs the overridden s below, which chains to super.s and then reads the show-widget flag
        // into s.
        s(context, attrs, defStyleAttr, defStyleRes);
    }

    public PreferenceCategory(@NonNull Context context, @Nullable AttributeSet attrs,
                              int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public PreferenceCategory(@NonNull Context context, @Nullable AttributeSet attrs) {
        // The library and platform category style attributes go to v_2.a, and its result becomes
        // defStyleAttr for the three-argument constructor.
        this(context, attrs, v_2.a(context,
                R.attr.preferenceCategoryStyle,
                android.R.attr.preferenceCategoryStyle));
    }

    /**
     * Returns false whatever the state, while p1 below negates the superclass result of n0 rather
     * than this override.
     */
    @Override
    public boolean n0() {
        return false;
    }

    @Override
    public boolean p1() {
        return !super.n0();
    }

    @Override
    protected void s(@NonNull Context context, @Nullable AttributeSet attrs,
                     int defStyleAttr, int defStyleRes) {
        super.s(context, attrs, defStyleAttr, defStyleRes);
        TypedArray a = context
                .obtainStyledAttributes(attrs, R.styleable.VPreference, defStyleAttr, defStyleRes);
        // Defaults to false when the attribute is absent; loadVivoListItem reads s to choose
        // between a custom widget and widget types 1 or 2.
        s = a.getBoolean(R.styleable.VPreference_vshowWidget, false);
        // The TypedArray has to be recycled once reading is done and must not be read after this.
        a.recycle();
    }

    @Override
    public void onBindViewHolder(@NonNull PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // setAccessibilityHeading exists only from API 28, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            holder.itemView.setAccessibilityHeading(true);
        }
        loadVivoListItem(holder);
        initCardStyle(holder);
        // Called with -1 on the category itself, after initCardStyle has set the codes of the
        // children.
        y(-1);
    }

    private void loadVivoListItem(@NonNull PreferenceViewHolder holder) {
        if (VLogUtils.sIsDebugOn) {
            VLogUtils.d("vandroidxpreference_6.0.0.3_PreferenceCategory",
                    (getTitle() + " loadVivoListItem holder=" + holder.itemView + ",mShowDivider=" + v));
        }
        // Any of these lookups returns null if the layout lacks the id, so every use below is
        // guarded.
        View divider = holder.itemView.findViewById(R.id.preference_divider);
        View headingView = holder.itemView.findViewById(R.id.preference_heading);
        LinearLayout linearLayout = (LinearLayout) holder.itemView.findViewById(R.id.preference_category_content);
        if (linearLayout != null) {
            // A category with no title, no summary, S() null and no widget layout collapses to
            // zero minimum height and zero top padding and drops out of focus and accessibility;
            // otherwise it gets 44 dp minimum height and 12 dp top padding.
            if (TextUtils.isEmpty(getTitle()) && TextUtils.isEmpty(getSummary()) && S() == null && getWidgetLayoutResource() == 0) {
                linearLayout.setMinimumHeight(0);
                linearLayout.setPadding(linearLayout.getPaddingLeft(), 0, linearLayout.getPaddingRight(), linearLayout.getPaddingBottom());
                holder.itemView.setFocusable(false);
                holder.itemView.setFocusableInTouchMode(false);
                holder.itemView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            } else {
                linearLayout.setMinimumHeight(VPixelUtils.dp2Px(44));
                linearLayout.setPadding(linearLayout.getPaddingLeft(), VPixelUtils.dp2Px(12), linearLayout.getPaddingRight(), linearLayout.getPaddingBottom());
            }
        }
        if (divider != null) {
            divider.setVisibility(v ? View.VISIBLE : View.GONE);
            if (v) {
                // On pads the shown divider gets 20 dp above and below and 30 dp at each side.
                if (VDeviceUtils.isPad()) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) divider.getLayoutParams();
                    params.topMargin = VPixelUtils.dp2Px(20);
                    params.bottomMargin = VPixelUtils.dp2Px(20);
                    params.leftMargin = VPixelUtils.dp2Px(30);
                    params.rightMargin = VPixelUtils.dp2Px(30);
                    divider.setLayoutParams(params);
                }
                // This runs after the pad block, so a pad that also meets this condition ends with
                // 0 dp side margins but keeps its 20 dp top and bottom margins.
                if (VReflectionUtils.isOverSeas() && VRomVersionUtils.getMergedRomVersion(A0) < 6.0) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) divider.getLayoutParams();
                    params.leftMargin = VPixelUtils.dp2Px(0);
                    params.rightMargin = VPixelUtils.dp2Px(0);
                    divider.setLayoutParams(params);
                }
            }
            // The divider stays out of focus and accessibility whether it is shown or hidden.
            divider.setFocusable(false);
            divider.setFocusableInTouchMode(false);
            divider.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
        if (headingView instanceof VListHeading) {
            VListHeading listHeading = (VListHeading) headingView;
            // The card-mode block below reads A; if the row has no VListHeading, A keeps whatever
            // it held before.
            A = listHeading;
            // The heading hides only when title and summary are both empty and w and s are both
            // false.
            if (TextUtils.isEmpty(getTitle()) && !w && TextUtils.isEmpty(getSummary()) && !s) {
                A.setFocusable(false);
                A.setFocusableInTouchMode(false);
                A.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                listHeading.setVisibility(View.GONE);
            } else {
                listHeading.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    A.setAccessibilityHeading(true);
                }
            }
            listHeading.setTitle(getTitle());
            listHeading.setLoadingVisible(w);
            listHeading.setSummary(getSummary());
            // With s true an existing u is attached at slot 4; otherwise a non-zero widget layout
            // is inflated only if it differs from the id kept in E, so the same resource is not
            // inflated twice. With no layout the widget type is 2, and with s false it is 1.
            if (s) {
                if (u != null) {
                    listHeading.g(4, u);
                } else {
                    if (getWidgetLayoutResource() != 0) {
                        if (E != getWidgetLayoutResource()) {
                            E = getWidgetLayoutResource();
                            u = LayoutInflater.from(getContext()).inflate(E, null);
                            listHeading.g(4, u);
                        }
                    } else {
                        listHeading.setWidgetType(2);
                    }
                }
            } else {
                listHeading.setWidgetType(1);
            }
            // -1 means no value is set; any other D is passed to B on each bind.
            if (D != -1) {
                B(D);
            }
            // With r set, the title text takes a color looked up by name through the global theme
            // helper.
            if (r && listHeading.getTitleView() != null) {
                TextView summaryView = listHeading.getTitleView();
                summaryView.setTextColor(VResUtils.getColor(A0, VGlobalThemeUtils.getGlobalIdentifier(A0, t_2.c(), true, "vigour_preference_summary_ex_text_color", "color", "vivo")));
            }
        } else {
            // Without a VListHeading the platform title TextView goes to d instead.
            d(getContext(), (TextView) holder.findViewById(android.R.id.title));
        }

        // In card mode the divider is hidden even if v showed it above. With an empty title the
        // heading stays visible at fixed height Y with no top margin, and with a title it wraps
        // its content at least z1 tall with top margin Z.
        if (p()) {
            if (divider != null) {
                divider.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(getTitle()) && A != null) {
                A.setVisibility(View.VISIBLE);
                A.setMinimumHeight(Y);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) A.getLayoutParams();
                layoutParams.height = Y;
                layoutParams.topMargin = 0;
                A.setLayoutParams(layoutParams);
            } else if (!TextUtils.isEmpty(getTitle()) && A != null) {
                A.setMinimumHeight(z1);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) A.getLayoutParams();
                layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                layoutParams.topMargin = Z;
                A.setLayoutParams(layoutParams);
            } else if (A != null) {
                A.setMinimumHeight(z1);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) A.getLayoutParams();
                layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                layoutParams.topMargin = 0;
                A.setLayoutParams(layoutParams);
            }
            if (A != null) {
                // Start and end margins are 10 dp on pads and 4 dp otherwise.
                A.setMarginStartAndEnd(VPixelUtils.dp2Px(VDeviceUtils.isPad() ? 10 : 4));
            }
        }
        // x.a runs last, after every layout change to the row.
        if (x != null) {
            x.a(holder.itemView);
        }
    }

    @Override
    public void initCardStyle(PreferenceViewHolder holder) {
        if (!p()) {
            if (VLogUtils.sIsDebugOn) {
                VLogUtils.d("vandroidxpreference_6.0.0.3_PreferenceCategory",
                        (getTitle() + " initCardStyle fail : is not cardGroup"));
            }
            return;
        }
        // C1 runs before D1() is read, ahead of the count used for the codes.
        C1();
        if (VLogUtils.sIsDebugOn) {
            VLogUtils.d("vandroidxpreference_6.0.0.3_PreferenceCategory", (getTitle() + " initCardStyle isCardGroup:"
                    + p() + ",count=" + getPreferenceCount() + ",visibleCount=" +
                    D1() + ",mListContentSAEMargin=" + B + ",mCardRadius=" + e0));
        }
        A1 = D1();
        try {
            // Returning here when D1() is 0 also skips the copy loop below, whereas an exception
            // inside the try is swallowed and the loop still runs.
            if (D1() == 0 || !p()) {
                return;
            }
            // Codes: a lone child gets 1, the first gets 2, the last 3 and any middle child 4;
            // with D1() = 4 the children get 2, 4, 4, 3.
            if (D1() == 1) {
                getPreference(0).y(1);
            } else if (D1() == 2) {
                getPreference(0).y(2);
                getPreference(1).y(3);
            } else {
                getPreference(0).y(2);
                for (int i = 1; i < D1() - 1; i++) {
                    getPreference(i).y(4);
                }
                getPreference(D1() - 1).y(3);
                if (VLogUtils.sIsDebugOn) {
                    for (int i = 0; i < D1(); i++) {
                        VLogUtils.d("vandroidxpreference_6.0.0.3_PreferenceCategory",
                                (getPreference(i).getTitle() + " getCardType:"
                                        + getPreference(i).g() + ",order=" + getOrder()));
                    }
                }
            }

        } catch (Exception ignored) {
        }
        // pass the group's card attributes on to its children
        for (int i = 0; i < D1(); i++) {
            // Each child takes B, d0 and e0 from the group, while K and L are passed on only when
            // non-zero.
            x_2 child = getPreference(i);
            if (child != null) {
                child.B = B;
                child.w(d0);
                child.x(e0);
                if (K != 0) {
                    child.u(K);
                }
                if (L != 0) {
                    child.A(L);
                }
            }
        }
    }

    /**
     * L1 runs first, then initCardStyle with a null holder, which it never reads, so the codes are
     * recomputed before being compared.
     */
    public void N1() {
        L1();
        initCardStyle(null);
        // The loop over x1 runs while holding this category's monitor.
        synchronized (this) {
            for (Preference pref : x1) {
                if (VLogUtils.sIsDebugOn) {
                    VLogUtils.d("vandroidxpreference_6.0.0.3_PreferenceCategory",
                            (pref.getTitle() + " lastCardType =  "
                                    + pref.j() +
                                    ",current=" + pref.g()));
                }
                // Only preferences whose code changed since the last pass get s0.
                if (pref.j() != pref.g()) {
                    pref.s0();
                }
            }
        }
    }
}
