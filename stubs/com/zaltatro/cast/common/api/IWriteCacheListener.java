// Stand-in for the ByteLink cast SDK common library (com.zaltatro.cast.common, vendor, not served): the listener of the
// discovery client's device cache writes.
package com.zaltatro.cast.common.api;

import com.zaltatro.cast.common.source.ServiceInfo;

public interface IWriteCacheListener {
    void writeCache(ServiceInfo serviceInfo);
}
