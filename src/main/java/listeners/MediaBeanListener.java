/*
 * Callback interface that delivers one MediaBaseBean per onMediaBean call.
 */
package listeners;

import com.vivo.upnpserver.bean.MediaBaseBean;

/**
 * 媒体对象回调接口
 */
public interface MediaBeanListener {
    void onMediaBean(MediaBaseBean bean);
}
