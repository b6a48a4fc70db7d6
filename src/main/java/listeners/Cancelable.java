/*
 * Abstract base exposing a single no-argument cancel method.
 */
package listeners;

public abstract class Cancelable {
    // 取消操作的方法
    public abstract void cancel();
}
