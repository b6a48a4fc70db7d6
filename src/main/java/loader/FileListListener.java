package loader;

import com.vivo.upnpserver.bean.MediaBaseBean;

import java.util.List;
import java.util.Map;

/**
 * Receives the documents TabController read, one list per tab under the tab's index as a string
 * ("0" all, "1" Word, "2" Excel, "3" PowerPoint, "4" PDF, "5" text), on the main thread.
 */
public interface FileListListener {
    void onFileListLoaded(Map<String, List<MediaBaseBean>> fileListMap);
}
