// Stand-in for the ByteLink cast SDK common library (com.zaltatro.cast.common, vendor, not served): the listener of the
// discovery client's device cache writes.
package com.zaltatro.cast.common.api;

public interface IWriteCacheListener {
}
