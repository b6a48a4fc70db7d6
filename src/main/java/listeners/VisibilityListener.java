/*
 * Callback interface told the new visibility as a boolean.
 */
package listeners;

public interface VisibilityListener {
    // 可见性变化时调用的方法
    void onVisibilityChanged(boolean isVisible);
}
