/*
 * Turns a string resource whose marked ranges are Annotation spans into styled, clickable text,
 * pairing the annotation at each index with the ChoiceItem at the same index. Each paired range
 * gets a click span that runs the item's action and takes its underline from the item, an optional
 * bold span, and a color span. buildClickableText returns the result, while setClickableText puts
 * it into a TextView and installs LinkMovementMethod, without which the click spans would not
 * respond to taps.
 */
package com.vivo.upnpserver.utils;

import android.content.Context;
import android.text.Annotation;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.vivo.castmodule.R;

import java.util.List;

import callback.ClickAction;

public class SpannableTextUtils {
    /**
     * Returns the resource text as is when it is not a SpannedString, is empty, or list is null;
     * annotations past the end of the list stay plain, so three annotations with two items style
     * only the first two.
     */
    public CharSequence buildClickableText(final Context context, int i, final List<ChoiceItem> list) {
        CharSequence text = context.getText(i);
        if (!(text instanceof SpannedString)) {
            return text;
        }
        SpannedString spannedString = (SpannedString) text;
        if (list == null || spannedString.length() == 0) {
            return spannedString;
        }
        int length = spannedString.length();
        Annotation[] annotationArr = (Annotation[]) spannedString.getSpans(0, length, Annotation.class);
        SpannableString spannableString = new SpannableString(spannedString);
        for (int i2 = 0; i2 < annotationArr.length; i2++) {
            Annotation annotation = annotationArr[i2];
            if (i2 >= list.size()) {
                return spannableString;
            }
            final ChoiceItem choiceItem = list.get(i2);
            // A null-key annotation is skipped but still uses up its item, because the item index
            // follows the annotation index.
            if (annotation.getKey() != null) {
                int spanStart = spannedString.getSpanStart(annotation);
                int spanEnd = spannedString.getSpanEnd(annotation);
                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        ClickAction action = choiceItem.getAction();
                        if (action != null) {
                            action.onClick();
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint textPaint) {
                        super.updateDrawState(textPaint);
                        // super applies the link color and underline; the item's flag then decides
                        // the underline.
                        textPaint.setUnderlineText(choiceItem.isUnderlined());
                    }
                }, spanStart, spanEnd, 18);
                if (choiceItem.isBold()) {
                    spannableString.setSpan(new StyleSpan(1), spanStart, spanEnd, 18);
                }
                // In system color mode the rom5 clickable color is swapped for the os5 one; any
                // other color resource, or any color outside that mode, is used as given.
                if (!UpnpUtils.isSystemColorMode() || choiceItem.getColorRes() != R.color.can_click_text_color_rom5) {
                    spannableString.setSpan(new ForegroundColorSpan(context.getColor(choiceItem.getColorRes())), spanStart, spanEnd, 18);
                } else {
                    spannableString.setSpan(new ForegroundColorSpan(context.getColor(R.color.can_click_text_color_os5)), spanStart, spanEnd, 18);
                }
            }
        }
        return spannableString;
    }

    /**
     * Does the same as setClickableText.
     */
    public void setLinkText(Context context, int resId, TextView textView, List<ChoiceItem> list) {
        setClickableText(context, resId, textView, list);
    }

    /**
     * The resource must contain markup, because the text is cast to SpannedString and a plain
     * string makes the cast throw; a null list or textView, or empty text, leaves the TextView
     * untouched.
     */
    public void setClickableText(final Context context, int i, TextView textView, final List<ChoiceItem> list) {
        SpannedString spannedString = (SpannedString) context.getText(i);
        if (list != null && spannedString.length() != 0 && textView != null) {
            int length = spannedString.length();
            Annotation[] annotationArr = (Annotation[]) spannedString.getSpans(0, length, Annotation.class);
            SpannableString spannableString = new SpannableString(spannedString);
            for (int i2 = 0; i2 < annotationArr.length; i2++) {
                Annotation annotation = annotationArr[i2];
                // Breaks rather than returns, so extra annotations stay plain while the text is
                // still set below.
                if (i2 >= list.size()) {
                    break;
                }
                final ChoiceItem choiceItem = list.get(i2);
                if (annotation.getKey() != null) {
                    int spanStart = spannedString.getSpanStart(annotation);
                    int spanEnd = spannedString.getSpanEnd(annotation);
                    spannableString.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View view) {
                            ClickAction action = choiceItem.getAction();
                            if (action != null) {
                                action.onClick();
                            }
                        }

                        @Override
                        public void updateDrawState(TextPaint textPaint) {
                            super.updateDrawState(textPaint);
                            textPaint.setUnderlineText(choiceItem.isUnderlined());
                        }
                    }, spanStart, spanEnd, 18);
                    if (choiceItem.isBold()) {
                        spannableString.setSpan(new StyleSpan(1), spanStart, spanEnd, 18);
                    }
                    if (!UpnpUtils.isSystemColorMode() || choiceItem.getColorRes() != R.color.can_click_text_color_rom5) {
                        spannableString.setSpan(new ForegroundColorSpan(context.getColor(choiceItem.getColorRes())), spanStart, spanEnd, 18);
                    } else {
                        spannableString.setSpan(new ForegroundColorSpan(context.getColor(R.color.can_click_text_color_os5)), spanStart, spanEnd, 18);
                    }
                }
            }
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setHintTextColor(context.getResources().getColor(17170445));
            textView.setText(spannableString);
        }
    }
}
