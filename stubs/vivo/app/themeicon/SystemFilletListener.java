package vivo.app.themeicon;

/**
 * Stand-in for the vendor framework's theme fillet listener (not in android-all): told when the
 * system corner (fillet) style changes.
 */
public interface SystemFilletListener {
    void onSystemFilletChanged(int level, int fillet);
}
