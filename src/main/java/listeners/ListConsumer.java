/*
 * Abstract list callback: transformList returns its input unchanged unless overridden, and
 * handleList must be implemented.
 */
package listeners;

import java.util.List;

/**
 * 列表处理回调
 */
public abstract class ListConsumer<T> {

    // 默认原样返回列表
    public List<T> transformList(List<T> original) {
        return original;
    }

    // 处理列表中的元素
    public abstract void handleList(List<T> list);
}
