/*
 * Wraps a content-tree node as either a container or a playable item with a file URI;
 * HttpFileHandler uses isItemBased to decide whether a node can be served as a file.
 */
package app.device;

import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.Item;

public class MediaEntry {
    private Container container;
    private Item item;
    private boolean itemBased;
    private String id;
    private String uri;

    public MediaEntry(String id, Container container) {
        this.id = id;
        this.container = container;
        this.uri = null;
        this.itemBased = false;
    }

    public Container getContainer() {
        return this.container;
    }

    /**
     * Container entries always yield null here, so callers get a path only for item-based entries.
     */
    public String getUri() {
        if (this.itemBased && this.uri != null) {
            return this.uri;
        }
        return null;
    }

    public String getId() {
        return this.id;
    }

    public Item getItem() {
        return this.item;
    }

    public boolean isItemBased() {
        return this.itemBased;
    }

    public MediaEntry(String id, Item item, String uri) {
        this.id = id;
        this.item = item;
        this.uri = uri;
        this.itemBased = true;
    }
}
