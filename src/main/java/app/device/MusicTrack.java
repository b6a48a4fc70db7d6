/*
 * Builds a music-track item: the audio item is created first, then its class is overridden, the
 * album property replaced and an artist property added.
 */
package app.device;

import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.PersonWithRole;
import org.jupnp.support.model.Res;

public class MusicTrack extends AudioItem {
    /**
     ** 音乐类
     */
    public static final DIDLObject.Class CLASS = new DIDLObject.Class("object.item.audioItem.musicTrack");

    public MusicTrack(String id, String parentId, String title, String creator, String album, PersonWithRole artist, String albumName, Res... resources) {
        // albumName becomes the base label; the separate album argument is stored below as the
        // UPnP album property.
        super(id, parentId, title, creator, albumName, resources);
        setClazz(CLASS);
        if (album != null) {
            setAlbum(album);
        }
        if (artist != null) {
            addProperty(new Property.UPNP.ARTIST(artist));
        }
    }

    public MusicTrack setAlbum(String album) {
        replaceFirstProperty(new Property.UPNP.ALBUM(album));
        return this;
    }
}
