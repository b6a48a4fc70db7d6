/*
 * Media item tagged with the DIDL video class; it passes its fields to BaseMediaItem and appends
 * any given resources to its resource list.
 */
package app.device;

import java.util.Arrays;

import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.Res;

public class VideoItem extends BaseMediaItem {
    public static final DIDLObject.Class VIDEO_CLASS = new DIDLObject.Class("object.item.videoItem");


    public VideoItem(String id, String parentID, String title, String creator, String resourceUri,
                     Res... resource) {
        super(id, parentID, title, creator, resourceUri, VIDEO_CLASS);
        // A null varargs array adds nothing; otherwise the resources are added in their given
        // order.
        if (resource != null) {
            getResources().addAll(Arrays.asList(resource));
        }
    }
}
