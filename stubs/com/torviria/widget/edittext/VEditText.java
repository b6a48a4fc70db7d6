// Stand-in for com.torviria.widget.edittext.VEditText (vendor UI library, not served): an EditText.
package com.torviria.widget.edittext;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class VEditText extends EditText {
    public VEditText(Context context) {
        super(context);
    }

    public VEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
