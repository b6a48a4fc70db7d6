/*
 * Shows a bottom-sheet feedback form where the user checks issue types laid out as wrapping chips
 * and types up to 300 characters. onCreate builds the views and then wires the listeners. The text
 * watcher and the adapter's selection callback both feed updateCommitState, so the commit button
 * tracks the text and the checkboxes together. Commit and exit cancel the sheet before calling the
 * listeners set by the host, which can then read getInputText and getSelectedIssues. View fields
 * stay null until onCreate, so the extra-type methods do nothing before then, and the getters need
 * the dialog to exist already.
 */
package com.vivo.tipshelper.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.CastConfig2;
import app.ui.DeviceUtils;
import app.ui.DisplayUtil;
import app.ui.TalkBackManager;
import app.ui.WindowUtils;

import com.torviria.widget.button.VButton;
import com.torviria.widget.recyclerview.VRecyclerView;
import com.torviria.widget.sheet.VBottomSheetDialog;
import com.vivo.tipshelper.R;
import com.vivo.tipshelper.annotation.NonNull;
import com.vivo.tipshelper.util.common.ReflectUtil;
import com.vivo.tipshelper.util.common.SLog;

import compat.ColorHelper;

import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.ArrayList;

import ui.SheetCallback;

/**
 * 反馈弹框
 */
public class FeedbackDialog extends VBottomSheetDialog implements View.OnTouchListener {
    private static final String TAG = "FeedbackDialog";
    /**
     * Limit shared by the counter text, the over-limit warning style and the commit check.
     */
    private static final int MAX_TEXT_LENGTH = 300;

    private Context context;
    private EditText inputView;
    private TextView countView;
    private VButton commitButton;
    private VRecyclerView issueList;
    private FeedbackTypeAdapter typeAdapter;
    private TextWatcher textWatcher;
    /**
     * Host callbacks are read only when their event fires, so they may be set before or after the
     * dialog is shown.
     */
    private View.OnClickListener commitListener;
    private View.OnClickListener serviceListener;
    private View.OnClickListener exitListener;
    private DialogInterface.OnDismissListener dismissListener;

    public FeedbackDialog(Context context) {
        super(context);
        this.context = context;
    }

    private void initListeners() {
        // A second call unregisters the existing watcher before it is added again below. The
        // watcher then never fires twice per edit, and it keeps its previousLength.
        if (textWatcher != null) {
            inputView.removeTextChangedListener(textWatcher);
        } else {
            textWatcher = new TextWatcher() {

                // Trimmed length from the previous change. The style switches only when the length
                // crosses MAX_TEXT_LENGTH, not on every keystroke.
                private int previousLength = 0;

                @Override
                public void afterTextChanged(Editable editable) {
                    // The counter uses the untrimmed length, so "ab " shows 3/300 while the
                    // warning check in onTextChanged sees 2.
                    int length = editable == null ? 0 : editable.length();
                    countView.setText(MessageFormat.format("{0}/{1}", length, MAX_TEXT_LENGTH));
                    if (editable != null) {
                        countView.setContentDescription(context.getResources().getQuantityString(
                                R.plurals.tips_sdk_accessible_count, editable.length(), editable.length(), MAX_TEXT_LENGTH));
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    Editable text = inputView.getText();
                    // Reads the trimmed field text rather than charSequence, so whitespace-only
                    // input counts as empty and sets the hint.
                    String content = text == null ? "" : text.toString().trim();
                    int length = content.length();
                    inputView.setHint(length <= 0 ? context.getResources().getString(R.string.tips_sdk_feedback_input_hint) : "");
                    // Example: a trimmed length going from 300 to 301 applies the warning style
                    // once, and 301 to 305 changes nothing. Going from 305 to 299 restores the
                    // normal style in the else branch.
                    if (length > MAX_TEXT_LENGTH && previousLength <= MAX_TEXT_LENGTH) {
                        countView.setTextColor(Color.parseColor("#E02020"));
                        inputView.setBackgroundResource(R.drawable.tips_sdk_feedback_input_warn_bg);
                        inputView.setContentDescription(context.getString(R.string.tips_sdk_accessible_max_count));
                    } else if (length <= MAX_TEXT_LENGTH && previousLength > MAX_TEXT_LENGTH) {
                        countView.setTextColor(Color.parseColor("#B2B2B2"));
                        inputView.setBackgroundResource(R.drawable.tips_sdk_feedback_input_bg);
                        inputView.setContentDescription(charSequence);
                    }
                    previousLength = length;
                    // Recomputes whether commit is enabled on every edit, using the current type
                    // selection.
                    updateCommitState(typeAdapter.hasSelection());
                }
            };
        }
        inputView.addTextChangedListener(textWatcher);
        // Commit and exit both go through handlers that cancel the dialog first. Dismissal is
        // forwarded to dismissListener through onDismissed.
        commitButton.setOnClickListener(this::onCommitClicked);
        W(this::onExitClicked);
        setOnDismissListener(this::onDismissed);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void buildContent() {
        // Inflated without a parent; setContentView below attaches it.
        View parent = LayoutInflater.from(context).inflate(R.layout.content_feedback_dialog, null);
        setTitle(R.string.tips_sdk_feedback_dialog_title);
        // serviceListener is read when the callback fires, so setServiceListener may be called
        // after this point. The result of M() is passed as the clicked view.
        b0(R.drawable.online_customer_service_icon, new SheetCallback() {
            @Override
            public void onShow(VBottomSheetDialog dialog) {
                if (serviceListener != null) {
                    serviceListener.onClick(M());
                }
            }
        });
        if (!DeviceUtils.isServiceSupported(context)) {
            b0(0, null);
        }
        inputView = parent.findViewById(R.id.input);
        inputView.setOnTouchListener(this);
        // setTextCursorDrawable exists only from API 29. Any failure is logged and the cursor is
        // left as it was, so the dialog still builds.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                inputView.setTextCursorDrawable(R.drawable.ic_feedback_cursor);
            }
        } catch (Exception e) {
            SLog.e(TAG, "e = " + e);
        }
        countView = parent.findViewById(R.id.count_indicator);
        // The watcher only runs on edits, so the counter and its accessible description are seeded
        // for empty text here.
        countView.setText(MessageFormat.format("{0}/{1}", 0, MAX_TEXT_LENGTH));
        countView.setContentDescription(context.getResources().getQuantityString(
                R.plurals.tips_sdk_accessible_count, 0, 0, MAX_TEXT_LENGTH));
        commitButton = parent.findViewById(R.id.commit);
        // Starts disabled because there is no text and no checked type, which fails both branches
        // of updateCommitState.
        commitButton.setEnabled(false);
        issueList = parent.findViewById(R.id.issue_list);
        typeAdapter = new FeedbackTypeAdapter(context);
        // Each checkbox toggle reports hasSelection here, so commit enablement also follows the
        // chips.
        typeAdapter.setCallback(this::updateCommitState);
        issueList.setAdapter(typeAdapter);
        FeedbackLayoutManager layoutManager = new FeedbackLayoutManager();
        layoutManager.I1(true);
        issueList.setLayoutManager(layoutManager);
        issueList.k(new RecyclerView.ItemDecoration() {
            // Read once, when the decoration is created.
            final int margin = context.getResources().getDimensionPixelOffset(R.dimen.tips_sdk_feedback_item_margin);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                          @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Spacing goes on the trailing edge (left in right-to-left layouts, right
                // otherwise) and below each item to separate wrapped rows.
                if (DisplayUtil.isRtl()) {
                    outRect.left = margin;
                } else {
                    outRect.right = margin;
                }
                outRect.bottom = margin;
            }
        });

        setContentView(parent);

        G();
        M().setContentDescription(context.getString(R.string.tips_sdk_online_customer_service));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ReflectUtil.setViewNightMode(M(), 0);
            ReflectUtil.setViewNightMode(K(), 0);
        }
        a0(true);
        TalkBackManager.getInstance().setRoleDescription(M(),
                context.getString(R.string.tips_sdk_accessible_click_online_service), true);
    }

    private void updateInputHeight() {
        if (inputView == null) {
            return;
        }
        int height;
        // Assumes the input sits in a RelativeLayout; the cast fails otherwise.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) inputView.getLayoutParams();
        int navMode = WindowUtils.getNavigationMode(context);
        // Navigation mode 3 gets a fixed 52dp; any other mode gets room for two text lines.
        if (navMode != 3) {
            Paint paint = inputView.getPaint();
            paint.setTextSize(inputView.getTextSize());
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            float innerHeight = fontMetrics.bottom - fontMetrics.top;
            SLog.d(TAG, "height = " + innerHeight);
            // Example: a font height of 40px and 8dp = 24px at density 3 gives (40 + 24) * 2 =
            // 128px.
            height = (int) ((innerHeight + DisplayUtil.dpToPx(context, 8.0F)) * 2);
        } else {
            height = DisplayUtil.dpToPx(context, 52.0F);
        }
        layoutParams.height = height;
        inputView.setLayoutParams(layoutParams);
    }

    /**
     * Registered in initListeners, so setDismissListener only stores the target and can change it
     * at any time.
     */
    private void onDismissed(DialogInterface dialog) {
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    private void onCommitClicked(View view) {
        // Cancelling also leads to the dismiss listener. The fields still hold the views, so
        // commitListener can read getInputText and getSelectedIssues.
        cancel();
        if (commitListener != null) {
            commitListener.onClick(view);
        }
    }

    // With a type selected the text may be empty; otherwise it must not be.
    private void updateCommitState(Boolean isChecked) {
        CharSequence text = inputView.getText();
        // Example: with no type checked, 5 characters enables commit and 0 disables it. 301
        // characters disables it with or without a type, since this check counts the untrimmed
        // length.
        commitButton.setEnabled(isChecked ? text == null || text.length() >= 0 && text.length() <= MAX_TEXT_LENGTH
                : text != null && text.length() > 0 && text.length() <= MAX_TEXT_LENGTH);
    }

    private void onExitClicked(View view) {
        cancel();
        if (exitListener != null) {
            exitListener.onClick(view);
        }
    }

    /**
     * Does nothing before onCreate, while typeAdapter is still null. The adapter removes the fifth
     * type only if it is present.
     */
    public void hideExtraType() {
        if (typeAdapter != null) {
            typeAdapter.removeExtraType();
        }
    }

    public void setServiceListener(View.OnClickListener listener) {
        serviceListener = listener;
    }

    public void showExtraType() {
        if (typeAdapter != null) {
            typeAdapter.addExtraType();
        }
    }

    @Override
    public void dismiss() {
        // Focus is cleared after the base dismissal, so the input no longer holds focus once the
        // dialog is closed.
        super.dismiss();
        if (inputView != null) {
            inputView.clearFocus();
        }
    }

    /**
     * Returns the commit strings of the checked types, not their display labels. Needs onCreate to
     * have run, since typeAdapter is created in buildContent.
     */
    public ArrayList<String> getSelectedIssues() {
        return typeAdapter.getSelectedTypes();
    }

    @Override
    public void onAttachedToWindow() {
        Window window = getWindow();
        if (window != null) {
            // The navigation bar color is set before the base attach. The flags added after it let
            // content lay out under the navigation and status areas.
            window.setNavigationBarColor(Color.WHITE);
        }
        super.onAttachedToWindow();

        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_OVERSCAN);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, and buildContent calls
        // setContentView, so this call comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // buildContent assigns inputView, commitButton and typeAdapter, which initListeners uses,
        // so these two calls must stay in this order.
        buildContent();
        if (getWindow() != null) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        initListeners();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.input) {
            // Stops scrolling parents from taking the gesture while the finger is on the input, so
            // the field can scroll its own text. Returning false lets the EditText still handle
            // the event.
            v.getParent().requestDisallowInterceptTouchEvent(true);
            if (event.getAction() == MotionEvent.ACTION_UP) {
                v.getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
        return false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            int accentColor = DisplayUtil.getAccentColor(context);
            if (inputView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Drawable cursorDrawable = inputView.getTextCursorDrawable();
                if (cursorDrawable != null) {
                    // mutate gives this view its own drawable state, so the tint does not spread
                    // to other users of the same resource.
                    cursorDrawable = cursorDrawable.mutate();
                    cursorDrawable.setTint(accentColor);
                    cursorDrawable.setTintMode(PorterDuff.Mode.SRC_IN);
                    inputView.setTextCursorDrawable(cursorDrawable);
                }
            }
            if (typeAdapter != null) {
                // Rebinding reruns updateItemStyle, so the chips pick up the accent color current
                // at focus time.
                typeAdapter.notifyDataSetChanged();
            }
            if (inputView != null && inputView.getBackground() instanceof GradientDrawable) {
                GradientDrawable gradientDrawable = (GradientDrawable) inputView.getBackground();
                if (gradientDrawable != null) {
                    gradientDrawable.setCornerRadius(DisplayUtil.roundPx(DisplayUtil.dpToPx(context, 8.0F)));
                    inputView.setBackground(gradientDrawable);
                }
            }
            if (I() != null) {
                I().F0(CastConfig2.getTopInset(context) + DisplayUtil.dpToPx(context, 30.0F));
            }
        }
        // Runs on focus loss as well as gain, so the input height follows the navigation mode
        // whenever focus changes.
        updateInputHeight();
    }

    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    public void setExitListener(View.OnClickListener exitListener) {
        this.exitListener = exitListener;
    }

    /**
     * Returns the untrimmed text, or an empty string when the field has none.
     */
    public String getInputText() {
        return inputView.getText() != null ? inputView.getText().toString() : "";
    }

    public void setCommitListener(View.OnClickListener commitListener) {
        this.commitListener = commitListener;
    }

    /**
     * Single-value callback; the adapter uses it with Boolean to report whether any type is
     * checked.
     */
    public interface ResultCallback<T> {
        void callback(T result);
    }

    /**
     * Holds the issue types and their checked flags. The flags, not the checkboxes, hold the
     * state, so onBindViewHolder restores recycled rows from them.
     */
    private static final class FeedbackTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ResultCallback<Boolean> callback;
        private final ArrayList<FeedbackType> feedbackTypes = new ArrayList<>();
        /**
         * Weak reference, so the adapter does not keep the context alive. Once it is cleared,
         * addExtraType does nothing.
         */
        private WeakReference<Context> contextRef;

        private FeedbackTypeAdapter(Context context) {
            this.contextRef = new WeakReference<>(context);
            Context ctx = contextRef.get();
            if (ctx == null) {
                return;
            }
            // Four fixed types with ids 1001 to 1004; each keeps a display label and a separate
            // commit string.
            feedbackTypes.add(new FeedbackType(ctx.getString(R.string.tips_sdk_feedback_type_1), 1001,
                    ctx.getString(R.string.tips_sdk_feedback_type_1_commit)));
            feedbackTypes.add(new FeedbackType(ctx.getString(R.string.tips_sdk_feedback_type_2), 1002,
                    ctx.getString(R.string.tips_sdk_feedback_type_2_commit)));
            feedbackTypes.add(new FeedbackType(ctx.getString(R.string.tips_sdk_feedback_type_3), 1003,
                    ctx.getString(R.string.tips_sdk_feedback_type_3_commit)));
            feedbackTypes.add(new FeedbackType(ctx.getString(R.string.tips_sdk_feedback_type_4), 1004,
                    ctx.getString(R.string.tips_sdk_feedback_type_4_commit)));
        }

        private void onItemChecked(FeedbackType feedbackType, FeedbackTypeViewHolder holder, int accentColor, Context context,
                                   CompoundButton buttonView, boolean isChecked) {
            // The model is updated before notifyCallback, so hasSelection already sees this
            // toggle.
            feedbackType.checked = isChecked;
            TalkBackManager.getInstance().setRoleDescription(holder.checkBox, holder.checkBox.getContext().getString(feedbackType.checked ? R.string.tips_sdk_accessible_uncheck : R.string.tips_sdk_accessible_checked), true);
            notifyCallback();
            holder.checkBox.setTextColor(isChecked ? accentColor : ColorHelper.getColor(context, R.color.tips_sdk_feedback_item_color));
        }

        private void updateItemStyle(FeedbackTypeViewHolder holder, int accentColor, boolean isChecked) {
            Context context = holder.checkBox.getContext();
            // A radius this large gives fully rounded ends, since GradientDrawable caps the radius
            // at half the shorter side.
            int roundPx = DisplayUtil.roundPx(DisplayUtil.dpToPx(context, 99.0F));
            if (holder.checkBox.getBackground() instanceof StateListDrawable) {
                StateListDrawable stateListDrawable = (StateListDrawable) holder.checkBox.getBackground();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    for (int i = 0; i < stateListDrawable.getStateCount(); i++) {
                        // Each state drawable is expected to be a GradientDrawable; the cast
                        // throws otherwise.
                        GradientDrawable gradientDrawable = (GradientDrawable) stateListDrawable.getStateDrawable(i);
                        if (gradientDrawable != null) {
                            // Only the first state gets the accent fill, at alpha 38 of 255 (about
                            // 15%). Every state gets the corner radius.
                            if (i == 0) {
                                gradientDrawable.setColor(accentColor);
                                gradientDrawable.setAlpha(38);
                            }
                            gradientDrawable.setCornerRadius(roundPx);
                        }
                    }
                }
                holder.checkBox.setBackground(stateListDrawable);
            }
            holder.checkBox.setTextColor(isChecked ? accentColor : ColorHelper.getColor(context, R.color.tips_sdk_feedback_item_color));
        }

        private void notifyCallback() {
            if (callback != null) {
                callback.callback(hasSelection());
            }
        }

        public ArrayList<String> getSelectedTypes() {
            ArrayList<String> arrayList = new ArrayList<>();
            for (FeedbackType feedbackType : feedbackTypes) {
                if (feedbackType.checked) {
                    arrayList.add(feedbackType.commitText);
                }
            }
            return arrayList;
        }

        public void setCallback(ResultCallback<Boolean> callback) {
            this.callback = callback;
        }

        public boolean hasSelection() {
            for (FeedbackType feedbackType : feedbackTypes) {
                if (feedbackType.checked) {
                    return true;
                }
            }
            return false;
        }

        public void removeExtraType() {
            // The fifth type exists only at size 5, so repeated calls are harmless and the four
            // base types are never removed.
            if (feedbackTypes.size() == 5) {
                feedbackTypes.remove(4);
                notifyDataSetChanged();
            }
        }

        public void addExtraType() {
            Context ctx = contextRef.get();
            if (ctx == null) {
                return;
            }
            // Adds id 1005 only when exactly the four base types are present, so showing it twice
            // does not duplicate it.
            if (feedbackTypes.size() == 4) {
                feedbackTypes.add(new FeedbackType(ctx.getString(R.string.tips_sdk_feedback_type_5), 1005,
                        ctx.getString(R.string.tips_sdk_feedback_type_5_commit)));
                notifyDataSetChanged();
            }
        }

        @Override
        public int getItemCount() {
            return feedbackTypes.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            FeedbackType item = feedbackTypes.get(position);
            if (!(holder instanceof FeedbackTypeViewHolder) || item == null) {
                return;
            }
            // set content
            String text = item.text;
            FeedbackTypeViewHolder viewHolder = (FeedbackTypeViewHolder) holder;
            DisplayUtil.applyTextSize(viewHolder.checkBox, 65);
            viewHolder.checkBox.setText(text);
            // Restores the checkbox from the model, since the holder may have shown another item
            // before.
            viewHolder.checkBox.setChecked(item.checked);
            // update style
            Context context = viewHolder.checkBox.getContext();
            int accentColor = DisplayUtil.getAccentColor(viewHolder.checkBox.getContext());

            updateItemStyle(viewHolder, accentColor, item.checked);

            // add click listener
            viewHolder.checkBox.setOnCheckedChangeListener((buttonView, isChecked)
                    -> onItemChecked(item, viewHolder, accentColor, context, buttonView, isChecked));
            WindowUtils.applyFontWeight(viewHolder.checkBox.getContext(), viewHolder.checkBox, 7);
            if (viewHolder.checkBox != null) {
                viewHolder.checkBox.setContentDescription(text);
                TalkBackManager.getInstance().setRoleDescription(viewHolder.checkBox, viewHolder.checkBox.getContext().getString(viewHolder.checkBox.isChecked()
                        ? R.string.tips_sdk_accessible_uncheck : R.string.tips_sdk_accessible_checked), true);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.feedback_item, parent, false);
            return new FeedbackTypeViewHolder(view);
        }

        private static final class FeedbackType {
            int typeId;
            String text;
            String commitText;
            /**
             * Survives view recycling; getSelectedTypes, hasSelection and binding all read it.
             */
            boolean checked = false;

            FeedbackType(String content, int id, String commit) {
                text = content;
                typeId = id;
                commitText = commit;
            }
        }

        private static final class FeedbackTypeViewHolder extends RecyclerView.ViewHolder {
            CheckBox checkBox;

            FeedbackTypeViewHolder(@NonNull View itemView) {
                super(itemView);
                checkBox = itemView.findViewById(R.id.checkbox);
                ReflectUtil.setViewNightMode(checkBox, 0);
            }
        }
    }

    /**
     * Places items left to right and wraps to a new row once the width is reached.
     */
    private static final class FeedbackLayoutManager extends RecyclerView.LayoutManager {
        @Override
        public RecyclerView.LayoutParams generateDefaultLayoutParams() {
            // Children get wrap-content sizes, so each chip measures to its label.
            return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            G(recycler);

            // Row state: curLineWidth is the right edge of the current row, topOffSet is its top,
            // and lineHeight is its tallest child so far.
            int totalWidth = u0();
            int curLineWidth = 0;
            int topOffSet = 0;
            int lineHeight = 0;
            for (int i = 0; i < i0(); i++) {
                View child = recycler.getViewForPosition(i);
                n(child);
                I0(child, 0, 0);

                int childWidth = c0(child);
                int childHeight = b0(child);

                curLineWidth += childWidth;
                // Wraps when the running width reaches totalWidth, equality included. Example with
                // totalWidth 300 and widths 120, 120, 120: the first two sit at 0-120 and 120-240,
                // and the third makes 360 and moves to a new row at 0-120.
                if (curLineWidth >= totalWidth) {
                    // If the first item alone reaches the width, lineHeight is still 0, so that
                    // item's own height is used as the step down.
                    if (lineHeight == 0) {
                        lineHeight = childHeight;
                    }
                    topOffSet += lineHeight;
                    curLineWidth = childWidth;
                    lineHeight = childHeight;
                    G0(child, 0, topOffSet, curLineWidth, topOffSet + childHeight);
                } else {
                    // The left edge is the running width minus this child's width, so items in a
                    // row sit edge to edge.
                    G0(child, curLineWidth - childWidth, topOffSet, curLineWidth, topOffSet + childHeight);
                    lineHeight = Math.max(lineHeight, childHeight);
                }
            }
        }
    }
}
