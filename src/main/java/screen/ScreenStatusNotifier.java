package screen;

import com.vivo.upnpserver.utils.Logger2;

/**
 * Carries the screen-cast status that the package listener detects (1: an app that has its own
 * mirror guide came to the front while casting) to whoever shows the guide; it keeps the last status.
 */
public final class ScreenStatusNotifier {
    private static final ScreenStatusNotifier INSTANCE = new ScreenStatusNotifier();
    private volatile int status;

    private ScreenStatusNotifier() {
    }

    public static ScreenStatusNotifier getInstance() {
        return INSTANCE;
    }

    public void notifyStatus(int status) {
        this.status = status;
        Logger2.d("ScreenStatusNotifier", "notifyStatus " + status);
    }

    public int getStatus() {
        return status;
    }
}
