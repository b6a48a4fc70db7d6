// Stand-in for the ByteLink cast SDK common library (com.zaltatro.cast.common, vendor, not served): the listener of a
// discovery client's browse results (nothing in this build browses).
package com.zaltatro.cast.common.api;

public interface IBrowseListener {
}
