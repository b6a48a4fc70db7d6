package upnp;

/**
 * Holds the mode of the cast under way (0 none; 8 while a Wi-Fi display connects or mirrors):
 * MiracastDevice sets it on connect and resets it on disconnect, app.upnp.CastManager keeps the
 * scanned codes' modes here too, and CommonUtils.isCastModeActive reads it. Setting it starts no search.
 */
public final class CastModeManager {
    private static final CastModeManager INSTANCE = new CastModeManager();

    private volatile int castMode;

    private CastModeManager() {
    }

    public static CastModeManager getInstance() {
        return INSTANCE;
    }

    public void setCastMode(int castMode) {
        this.castMode = castMode;
    }

    public void resetCastMode() {
        castMode = 0;
    }

    public int getCastMode() {
        return castMode;
    }
}
