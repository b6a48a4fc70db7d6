package projection;

import android.content.Context;

import app.presentation.BackgroundCastUtil;

/**
 * Screen projection state for the older home. Bslv mode is a projection kept on a background
 * display (an app cast there, BackgroundCastUtil): its end alone does not end the cast.
 */
public final class ProjectionHelper {
    private static final ProjectionHelper INSTANCE = new ProjectionHelper();

    private ProjectionHelper() {
    }

    public static ProjectionHelper getInstance() {
        return INSTANCE;
    }

    public static boolean isBslvMode(Context context) {
        return BackgroundCastUtil.getCastPackage() != null;
    }
}
