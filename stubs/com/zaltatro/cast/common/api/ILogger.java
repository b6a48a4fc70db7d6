// Stand-in for the ByteLink cast SDK common library (com.zaltatro.cast.common, vendor, not served): an app-supplied logger.
package com.zaltatro.cast.common.api;

public interface ILogger {
}
