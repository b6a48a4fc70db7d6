package app.media;

import com.vivo.upnpserver.utils.Logger2;

import org.jupnp.support.contentdirectory.AbstractContentDirectoryService;
import org.jupnp.support.contentdirectory.ContentDirectoryErrorCode;
import org.jupnp.support.contentdirectory.ContentDirectoryException;
import org.jupnp.support.contentdirectory.DIDLParser;
import org.jupnp.support.model.BrowseFlag;
import org.jupnp.support.model.BrowseResult;
import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.SortCriterion;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.Item;

import app.device.MediaEntry;

/**
 * The ContentDirectory of the shared-media server: Browse answers from MediaShareContentTree.
 */
public class MediaServerService extends AbstractContentDirectoryService {

    @Override
    public BrowseResult browse(String objectID, BrowseFlag browseFlag, String filter, long firstResult,
            long maxResults, SortCriterion[] orderby) throws ContentDirectoryException {
        Logger2.debug("MediaServerService", "browse " + objectID + " " + browseFlag);
        MediaEntry entry = "0".equals(objectID) ? MediaShareContentTree.getRootNode()
                : MediaShareContentTree.getNode(objectID);
        if (entry == null) {
            throw new ContentDirectoryException(ContentDirectoryErrorCode.NO_SUCH_OBJECT);
        }
        DIDLContent content = new DIDLContent();
        if (browseFlag == BrowseFlag.METADATA) {
            if (entry.isItemBased()) {
                content.addItem(entry.getItem());
            } else {
                Container self = entry.getContainer();
                if (self.getClazz() == null) {
                    // The tree's root is built without a class; DIDL needs one for every container.
                    self.setClazz(new DIDLObject.Class("object.container"));
                }
                content.addContainer(self);
            }
            return result(content, 1, 1);
        }
        if (entry.isItemBased()) {
            return result(content, 0, 0);
        }
        Container container = entry.getContainer();
        long total = container.getContainers().size() + container.getItems().size();
        long index = 0;
        long count = 0;
        for (Container child : container.getContainers()) {
            if (index++ >= firstResult && (maxResults == 0 || count < maxResults)) {
                content.addContainer(child);
                count++;
            }
        }
        for (Item child : container.getItems()) {
            if (index++ >= firstResult && (maxResults == 0 || count < maxResults)) {
                content.addItem(child);
                count++;
            }
        }
        return result(content, count, total);
    }

    private static BrowseResult result(DIDLContent content, long count, long total)
            throws ContentDirectoryException {
        try {
            return new BrowseResult(new DIDLParser().generate(content), count, total);
        } catch (Exception e) {
            throw new ContentDirectoryException(ContentDirectoryErrorCode.CANNOT_PROCESS, e.toString());
        }
    }
}
