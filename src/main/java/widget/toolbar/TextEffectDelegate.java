/*
 * Forwards drawing and a start position to two optional text effect helpers of a TextView,
 * skipping whichever helper is null.
 */
package widget.toolbar;

import android.graphics.Canvas;
import android.widget.TextView;

import androidx.annotation.RestrictTo;

import com.torviria.widget.motiontext.helper.GenerateTextEffectHelper;
import com.torviria.widget.motiontext.helper.ReplaceTextEffectHelper;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
public class TextEffectDelegate {
    private TextView textView;
    private GenerateTextEffectHelper generateEffectHelper;
    private ReplaceTextEffectHelper replaceEffectHelper;

    public TextEffectDelegate(TextView textView) {
        this.textView = textView;
    }

    /**
     * Draws the generate helper before the replace helper, so anything the replace helper paints
     * lands on top.
     */
    public void drawEffects(Canvas canvas) {
        if(generateEffectHelper != null) {
            generateEffectHelper.onDraw(canvas);
        }

        if(replaceEffectHelper != null) {
            replaceEffectHelper.onDraw(canvas);
        }
    }

    /**
     * Only the generate helper receives the start position; the replace helper is not affected.
     */
    public void setEffectValidStart(int validStart){
        if(this.generateEffectHelper != null) {
            generateEffectHelper.setPerTextEffectValidStart(validStart);
        }
    }
}
