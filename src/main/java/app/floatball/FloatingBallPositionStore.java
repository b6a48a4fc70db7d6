/*
 * Process-wide store that keeps the floating ball's position in the private SharedPreferences file
 * "floating_ball_position_info" and returns records or screen points built from it. Each method
 * reopens the file by name, so the store itself holds only the context.
 */
package app.floatball;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;

public class FloatingBallPositionStore {
    private static FloatingBallPositionStore instance;
    private Context context;

    private FloatingBallPositionStore(Context context) {
        this.context = context;
    }

    /**
     * Double-checked creation that locks on FloatingBallManager.class; the context from the first
     * call is kept, and later arguments are ignored until reset().
     */
    public static FloatingBallPositionStore getInstance(Context context) {
        if (instance == null) {
            synchronized (FloatingBallManager.class) {
                if (instance == null) {
                    instance = new FloatingBallPositionStore(context);
                }
            }
        }
        return instance;
    }

    /**
     * commit() writes synchronously, so the file is empty on disk when this returns.
     */
    public void clear2() {
        SharedPreferences sp = context.getSharedPreferences("floating_ball_position_info", Context.MODE_PRIVATE);
        sp.edit().clear().commit();
    }

    public FloatingBallPosition load() {
        SharedPreferences sp = context.getSharedPreferences("floating_ball_position_info", Context.MODE_PRIVATE);
        return FloatingBallPosition.fromPreferences(context, sp);
    }

    /**
     * Drops only the singleton; the stored values stay in preferences.
     */
    public void reset() {
        instance = null;
    }

    /**
     * Reads the preferences on every call, so a position saved just before is reflected, then maps
     * it to the requested rotation.
     */
    public Point getPoint(int rotation) {
        SharedPreferences sp = context.getSharedPreferences("floating_ball_position_info", Context.MODE_PRIVATE);
        FloatingBallPosition position = FloatingBallPosition.fromPreferences(context, sp);
        Point point = position.computePoint(context, rotation);
        return point;
    }

    public void save(int rotation, int alongEdge, int translation) {
        SharedPreferences sp = context.getSharedPreferences("floating_ball_position_info", Context.MODE_PRIVATE);
        FloatingBallPosition position = new FloatingBallPosition(rotation, alongEdge, translation);
        position.saveTo(sp);
    }
}
