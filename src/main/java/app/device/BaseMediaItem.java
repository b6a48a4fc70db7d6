/*
 * Extends the jupnp Item with a label string kept outside the DIDL property list; the short
 * constructor fills in defaults so subclasses pass only identity, label and class.
 */
package app.device;

import java.util.ArrayList;
import java.util.List;

import org.jupnp.support.model.DescMeta;
import org.jupnp.support.model.Res;
import org.jupnp.support.model.WriteStatus;
import org.jupnp.support.model.item.Item;

public class BaseMediaItem extends Item {
    private String label;

    public BaseMediaItem(String id, String parentID, String title, String creator, boolean restricted, WriteStatus writeStatus, Class clazz, List<Res> resources, List<Property<?>> properties, List<DescMeta<?>> descMetadata) {
        super(id, parentID, title, creator, restricted, writeStatus, clazz, resources, properties, descMetadata);
    }

    public String getLabel() {
        return this.label;
    }

    public BaseMediaItem(String id, String parentID, String title, String creator, String label, Class clazz) {
        // Defaults are not restricted, a null write status, and fresh empty lists that subclasses
        // later append resources and properties to.
        this(id, parentID, title, creator, false, null, clazz, new ArrayList(), new ArrayList(), new ArrayList());
        this.label = label;
    }
}
