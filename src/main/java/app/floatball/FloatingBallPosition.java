/*
 * Records where the floating ball sits as a display rotation, the edge it rests on and its offset
 * along that edge, and turns that record into screen coordinates for any target rotation. A record
 * comes from defaults, from SharedPreferences using the same defaults key by key, or from explicit
 * values, and saveTo writes the same three keys back. computePoint keeps the edge but rescales the
 * offset when the stored and target rotations fall in different orientation groups.
 */
package app.floatball;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.view.Surface;

import displayutil.DisplayInfo2;
import displayutil.SystemServicesProxy;

public class FloatingBallPosition {
    public int rotation;
    public int alongEdge;
    public int translation;

    public FloatingBallPosition() {
        rotation = 0;
        // 0 左
        // 1 上
        // 2 右
        // 3 下
        alongEdge = 0;
        translation = 0;
    }

    /**
     * Defaults to the right edge (2), with the offset at half the display height, under the
     * rotation the proxy reports.
     */
    public static FloatingBallPosition createDefault(Context context) {
        FloatingBallPosition info = new FloatingBallPosition();
        info.rotation = SystemServicesProxy.getInstance(context).getDisplayRotation(0);
        // 默认靠最右侧边
        info.alongEdge = 2;
        info.translation = DisplayInfo2.getInstance(context).getDisplayHeight() / 2;
        return info;
    }

    /**
     * A null SharedPreferences yields the default record; otherwise each missing key falls back to
     * the same value createDefault uses.
     */
    public static FloatingBallPosition fromPreferences(Context context, SharedPreferences sp) {
        FloatingBallPosition info = createDefault(context);
        if (sp == null)
            return info;
        info.rotation = sp.getInt("floating_ball_rotation", SystemServicesProxy.getInstance(context).getDisplayRotation(0));
        // 默认靠最右侧边
        info.alongEdge = sp.getInt("floating_ball_along_edge", 2);
        info.translation = sp.getInt("floating_ball_translation", DisplayInfo2.getInstance(context).getDisplayHeight() / 2);
        return info;
    }

    public FloatingBallPosition(int rotation, int alongEdge, int translation) {
        this.rotation = rotation;
        this.alongEdge = alongEdge;
        this.translation = translation;
    }

    /**
     * True for 0 and 180 degrees, so 90 and 270 form the other group; it tests its argument, not
     * the rotation field.
     */
    private boolean isHorizontalEdge(int rotation) {
        return rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180;
    }

    /**
     * A null sp is ignored; apply() updates the in-memory preferences at once and writes to disk
     * in the background.
     */
    public void saveTo(SharedPreferences sp) {
        if (sp == null)
            return;
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("floating_ball_rotation", rotation);
        editor.putInt("floating_ball_along_edge", alongEdge);
        editor.putInt("floating_ball_translation", translation);
        editor.apply();
    }

    /**
     * The outer branch picks the stored orientation group and the inner branch the target group;
     * the edge picks which coordinate is pinned and which carries the offset. An alongEdge outside
     * 0..3 matches no case and returns (0,0). The top and bottom offsets, held in width and
     * height, are subtracted at the right and bottom edges.
     */
    public Point computePoint(Context context, int targetRotation) {
        Point point = new Point();

        DisplayInfo2 displayInfo = DisplayInfo2.getInstance(context);
        int shortEdge = displayInfo.getShortSide();
        int longEdge = displayInfo.getLongSide();
        int width = displayInfo.getTopOffset();
        int height = displayInfo.getBottomOffset();
        // Within one orientation group the offset is used unchanged; across groups it is rescaled
        // by the ratio of the two sides.
        if (isHorizontalEdge(rotation)) {
            if (isHorizontalEdge(targetRotation)) {
                switch (alongEdge) {
                    case 0:
                        point.x = 0;
                        point.y = translation;
                        break;
                    case 1:
                        point.x = translation;
                        point.y = 0;
                        break;
                    case 2:
                        // At 0/180 the short side runs along x, so the right edge is at shortEdge
                        // minus the top offset.
                        point.x = shortEdge - width;
                        point.y = translation;
                        break;
                    case 3:
                        point.x = translation;
                        point.y = longEdge - height;
                        break;
                }
            } else {
                switch (alongEdge) {
                    case 0:
                        point.x = 0;
                        // The centre (offset plus half of height) is scaled from the long side to
                        // the short side, then half is taken off again. With shortEdge 1080,
                        // longEdge 2400, height 100 and translation 1150: (1150+50)/2400*1080 - 50
                        // = 490. height / 2 is integer division.
                        point.y = (int) ((float) (translation + height / 2) / (float) longEdge * (float) shortEdge - (float) (height / 2));
                        break;
                    case 1:
                        point.x = (int) ((float) (translation + width / 2) / (float) shortEdge * (float) longEdge - (float) (width / 2));
                        point.y = 0;
                        break;
                    case 2:
                        // At 90/270 the long side runs along x, so the right edge is at longEdge
                        // minus the top offset.
                        point.x = longEdge - width;
                        point.y = (int) ((float) (translation + height / 2) / (float) longEdge * (float) shortEdge - (float) (height / 2));
                        break;
                    case 3:
                        point.x = (int) ((float) (translation + width / 2) / (float) shortEdge * (float) longEdge - (float) (width / 2));
                        point.y = shortEdge - height;
                        break;
                }
            }
        } else {
            if (isHorizontalEdge(targetRotation)) {
                switch (alongEdge) {
                    case 0:
                        point.x = 0;
                        // The inverse of the 0/180-to-90/270 case: the centre is scaled from the
                        // short side up to the long side.
                        point.y = (int) ((float) (translation + height / 2) / (float) shortEdge * (float) longEdge - (float) (height / 2));
                        break;
                    case 1:
                        point.x = (int) ((float) (translation + width / 2) / (float) longEdge * (float) shortEdge - (float) (width / 2));
                        point.y = 0;
                        break;
                    case 2:
                        point.x = shortEdge - width;
                        point.y = (int) ((float) (translation + height / 2) / (float) shortEdge * (float) longEdge - (float) (height / 2));
                        break;
                    case 3:
                        point.x = (int) ((float) (translation + width / 2) / (float) longEdge * (float) shortEdge - (float) (width / 2));
                        point.y = longEdge - height;
                        break;
                }
            } else {
                switch (alongEdge) {
                    case 0:
                        point.x = 0;
                        point.y = translation;
                        break;
                    case 1:
                        point.x = translation;
                        point.y = 0;
                        break;
                    case 2:
                        point.x = longEdge - width;
                        point.y = translation;
                        break;
                    case 3:
                        point.x = translation;
                        point.y = shortEdge - height;
                        break;
                }
            }
        }
        return point;
    }
}
