/*
 * Publishes media matching a keyword into the shared content tree. startShareLotRes2 resolves the
 * server URL once, then starts one asynchronous load for each enabled media type. Each result list
 * goes to shareAudio2, shareImage2 or shareVideo2, which creates that type's container under the
 * root and adds one item and one tree node per non-null bean. stopShareLotRes2 empties the tree.
 * All shared state lives in MediaShareContentTree's static fields; this class holds only its
 * singleton.
 */
package app.media;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.upnpserver.bean.AudioBean;
import com.vivo.upnpserver.bean.ImageBean;
import com.vivo.upnpserver.bean.VideoBean;
import com.vivo.upnpserver.utils.CommonUtils;
import com.vivo.upnpserver.utils.Logger2;

import java.util.List;

import org.jupnp.support.model.container.Container;

import app.device.BaseMediaItem;
import app.device.IpUtil;
import app.device.MediaEntry;
import app.device.VideoItem;
import app.video.query.AudioLoader;
import app.video.query.ImageLoader;
import app.video.query.VideoQuery;
import listeners.ListConsumer;

public final class MediaShareContentController {
    private static MediaShareContentController instance;

    private MediaShareContentController() {
    }

    public static MediaShareContentController getInstance() {
        // Double-checked creation: the outer check skips locking once the instance exists, and the
        // inner one keeps two threads that both saw null from each building one.
        if (instance == null) {
            synchronized (MediaShareContentController.class) {
                if (instance == null) {
                    instance = new MediaShareContentController();
                }
            }
        }

        return instance;
    }

    private void shareAudio2(String serverUrl, List<AudioBean> list) {
        Logger2.debug("MediaShareContentController", "shareAudio()");
        // When CommonUtils.isListEmpty reports the list empty, no container is created, so the
        // tree gets no Audios entry.
        if (!CommonUtils.isListEmpty(list)) {
            // addContainer also registers the container in the node map under "2" and raises the
            // root's child count.
            Container container = MediaShareContentTree.addContainer("2", "Audios");

            for (int i = 0; i < list.size(); ++i) {
                AudioBean dataItem = list.get(i);
                if (dataItem != null) {
                    BaseMediaItem shareItem = MediaItemFactory.createAudioItem(serverUrl, dataItem);
                    container.addItem(shareItem);
                    // The child count is kept by hand next to addItem, so both calls must stay
                    // together for the count to match the items.
                    container.setChildCount(container.getChildCount() + 1);
                    // Registering under the item's ID lets MediaShareContentTree.getNode find the
                    // item by the same ID that ends its resource URL.
                    MediaShareContentTree.addNode(shareItem.getId(), new MediaEntry(shareItem.getId(), shareItem, shareItem.getLabel()));
                }
            }
        }

    }

    private void shareImage2(String serverUrl, List<ImageBean> list) {
        Logger2.debug("MediaShareContentController", "shareImage()");
        if (!CommonUtils.isListEmpty(list)) {
            // Same steps as shareAudio2, with container ID "3" matching the parent ID of image
            // items.
            Container container = MediaShareContentTree.addContainer("3", "Images");

            for (int i = 0; i < list.size(); ++i) {
                ImageBean dataItem = list.get(i);
                if (dataItem != null) {
                    BaseMediaItem shareItem = MediaItemFactory.createImageItem(serverUrl, dataItem);
                    container.addItem(shareItem);
                    container.setChildCount(container.getChildCount() + 1);
                    MediaShareContentTree.addNode(shareItem.getId(), new MediaEntry(shareItem.getId(), shareItem, shareItem.getLabel()));
                }
            }
        }

    }

    private void shareVideo2(String serverUrl, List<VideoBean> list) {
        Logger2.debug("MediaShareContentController", "shareVideo()");
        if (!CommonUtils.isListEmpty(list)) {
            // Same steps again, with container ID "1" matching the parent ID of video items.
            Container container = MediaShareContentTree.addContainer("1", "Videos");

            for (int i = 0; i < list.size(); ++i) {
                VideoBean dataItem = list.get(i);
                if (dataItem != null) {
                    VideoItem shareItem = MediaItemFactory.createVideoItem(serverUrl, dataItem);
                    container.addItem(shareItem);
                    container.setChildCount(container.getChildCount() + 1);
                    MediaShareContentTree.addNode(shareItem.getId(), new MediaEntry(shareItem.getId(), shareItem, shareItem.getLabel()));
                }
            }
        }

    }

    public void startShareLotRes2(Context context, String keyword, boolean shareAudio, boolean shareImage, boolean shareVideo) {
        Logger2.debug("MediaShareContentController", "startShareLotRes()");
        // Nothing is loaded when the keyword is empty or the context is null.
        if (!TextUtils.isEmpty(keyword) && context != null) {
            // Read once here and captured by every callback below.
            String serverUrl = IpUtil.getServerUrl(context);
            if (shareAudio) {
                // Containers are added to the root in the order the callbacks run, not in the
                // audio, image, video order of this method.
                AudioLoader.getInstance().loadByNameAsync(context, keyword, new ListConsumer<AudioBean>() {
                    @Override
                    public void handleList(List<AudioBean> list) {
                        shareAudio2(serverUrl, list);
                    }
                });
            }

            if (shareImage) {
                ImageLoader.getInstance().loadByNameAsync(context, keyword, new ListConsumer<ImageBean>() {
                    @Override
                    public void handleList(List<ImageBean> list) {
                        shareImage2(serverUrl, list);
                    }
                });
            }

            if (shareVideo) {
                VideoQuery.getInstance().queryByKeywordAsync(context, keyword, new ListConsumer<VideoBean>() {
                    @Override
                    public void handleList(List<VideoBean> list) {
                        shareVideo2(serverUrl, list);
                    }
                });
            }

        }
    }

    public void stopShareLotRes2() {
        Logger2.debug("MediaShareContentController", "stopShareLotRes()");
        // Drops the root and every node; the next addContainer builds a fresh root.
        MediaShareContentTree.clear();
    }
}
