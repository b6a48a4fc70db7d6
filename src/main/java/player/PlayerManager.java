package player;

import android.content.Context;

import com.vivo.upnpserver.bean.MediaBaseBean;
import com.vivo.upnpserver.events.EventBus;
import com.vivo.upnpserver.events.PlayNextOrPreEvent;
import com.vivo.upnpserver.events.StopFilePushEvent;

import java.io.File;

import app.cast.DocumentPushBiz;
import filecache.FileNameCache;

/**
 * Plays (casts) a document from the document screen through DocumentPushBiz and remembers it, so
 * the lists can mark the item on the TV.
 */
public final class PlayerManager {
    private static volatile PlayerManager instance;
    private final Context context;
    private MediaBaseBean currentItem;

    private PlayerManager(Context context) {
        this.context = context.getApplicationContext();
        EventBus.getDefault().register(this);
    }

    public static PlayerManager getInstance(Context context) {
        if (instance == null) {
            synchronized (PlayerManager.class) {
                if (instance == null) {
                    instance = new PlayerManager(context);
                }
            }
        }
        return instance;
    }

    /** The document left the TV: no item is current any more. */
    public final void onBusEvent(StopFilePushEvent event) {
        if (event.stopped) {
            currentItem = null;
        }
    }

    public MediaBaseBean getCurrentItem() {
        return currentItem;
    }

    public void play(MediaBaseBean item) {
        currentItem = item;
        DocumentPushBiz.getInstance(context).pushDocument2(new FileNameCache(new File(item.getPath())));
        EventBus.getDefault().post(new PlayNextOrPreEvent(item.getId(), -1));
    }
}
