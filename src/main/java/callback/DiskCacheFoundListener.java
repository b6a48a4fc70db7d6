package callback;

import com.zaltatro.cast.common.source.ServiceInfo;

/**
 * Told of each device that the disk cache restores.
 */
public interface DiskCacheFoundListener {
    void onDiskCacheFound(ServiceInfo service);
}
