/*
 * Abstract base exposing a single no-argument execute method.
 */
package listeners;

public abstract class Action {
    // 执行操作的方法
    public abstract void execute();
}
