/*
 * Keeps the shared content tree as static state: a root container with ID "0" and a map from
 * object ID to entry for the root, each container and each item. addContainer attaches a new
 * container directly under the root, creating the root on first use, and getNode looks entries up
 * by ID. clear resets both, so the next addContainer starts over with a new root.
 */
package app.media;

import com.vivo.upnpserver.utils.Logger2;

import java.util.HashMap;

import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.WriteStatus;
import org.jupnp.support.model.container.Container;

import app.device.MediaEntry;

public class MediaShareContentTree {
    private static MediaEntry rootNode;
    /**
     * Keyed by object ID; putting an existing ID replaces its entry.
     */
    private static HashMap<String, MediaEntry> nodeMap = new HashMap();

    public static void addNode(String id, MediaEntry mediaNode) {
        Logger2.debug("MediaShareContentTree", " addNode");
        nodeMap.put(id, mediaNode);
    }

    public static Container addContainer(String parentId, String title) {
        // The new container always goes under the root; the parentId argument is used as the
        // container's own ID.
        MediaEntry parent = getRootNode();
        Container container = new Container();
        container.setClazz(new DIDLObject.Class("object.container"));
        container.setId(parentId);
        // Fixed to the root's ID "0" to match the parent the container is attached to.
        container.setParentID("0");
        container.setTitle(title);
        container.setCreator("GNaP MediaServer");
        container.setRestricted(true);
        container.setWriteStatus(WriteStatus.NOT_WRITABLE);
        container.setChildCount(0);
        Container parentContainer = parent.getContainer();
        parentContainer.addContainer(container);
        parentContainer.setChildCount(parentContainer.getChildCount() + 1);
        addNode(parentId, new MediaEntry(parentId, container));
        return container;
    }

    public static MediaEntry getNode(String id) {
        // Returns null for unknown IDs.
        return nodeMap.containsKey(id) ? nodeMap.get(id) : null;
    }

    protected static MediaEntry getRootNode() {
        // Double-checked creation of the root; it is also stored in nodeMap under "0", so
        // getNode("0") finds it.
        if (rootNode == null) {
            synchronized (MediaShareContentTree.class) {
                if (rootNode == null) {
                    Container container = new Container();
                    container.setId("0");
                    container.setParentID("-1");
                    container.setTitle("GNaP MediaServer root directory");
                    container.setCreator("GNaP Media Server");
                    container.setRestricted(true);
                    container.setSearchable(true);
                    container.setWriteStatus(WriteStatus.NOT_WRITABLE);
                    container.setChildCount(0);
                    rootNode = new MediaEntry("0", container);
                    nodeMap.put("0", rootNode);
                }
            }
        }

        return rootNode;
    }

    public static boolean containsNode(String id) {
        return nodeMap.containsKey(id);
    }

    public static void clear() {
        rootNode = null;
        nodeMap.clear();
    }
}
