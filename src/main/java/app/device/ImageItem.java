/*
 * Builds a DIDL image item of class object.item.imageItem, storing album as the base label and
 * attaching any supplied resources.
 */
package app.device;

import java.util.Arrays;

import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.Res;

public class ImageItem extends BaseMediaItem {
    /**
     ** 图像类
     */
    public static final DIDLObject.Class CLASS = new DIDLObject.Class("object.item.imageItem");

    public ImageItem(String id, String parentId, String title, String creator, String album, Res... resources) {
        super(id, parentId, title, creator, album, CLASS);

        // A null resources array leaves the list empty instead of failing.
        if (resources != null) {
            getResources().addAll(Arrays.asList(resources));
        }
    }
}
