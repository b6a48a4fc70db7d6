// Stand-in for the ByteLink cast SDK common library (com.zaltatro.cast.common, vendor, not served): a discovery client's
// player listener.
package com.zaltatro.cast.common.api;

public interface IPlayerListener {
}
