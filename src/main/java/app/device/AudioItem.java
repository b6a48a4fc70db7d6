/*
 * Builds a DIDL audio item of class object.item.audioItem, passing album through as the base
 * item's label and attaching any given resources.
 */
package app.device;

import java.util.Arrays;

import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.Res;

public class AudioItem extends BaseMediaItem {
    /**
     ** 音频类
     */
    public static final DIDLObject.Class CLASS = new DIDLObject.Class("object.item.audioItem");

    public AudioItem(String id, String parentId, String title, String creator, String album, Res... resources) {
        super(id, parentId, title, creator, album, CLASS);

        // A null resources array, as from an explicit null argument, leaves the resource list
        // empty.
        if (resources != null) {
            getResources().addAll(Arrays.asList(resources));
        }
    }
}
