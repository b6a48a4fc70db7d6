// Stand-in for com.torviria.core.utils.VCollectionUtils (vendor UI library, not served): safe array reads.
package com.torviria.core.utils;

public class VCollectionUtils {
    public static <T> T getItem(T[] items, int index, T def) {
        return items == null || index < 0 || index >= items.length ? def : items[index];
    }

    public static int getItem(int[] items, int index, int def) {
        return items == null || index < 0 || index >= items.length ? def : items[index];
    }
}
