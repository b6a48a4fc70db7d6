// Stand-in for the ByteLink cast SDK common library (com.zaltatro.cast.common, vendor, not served): the app-supplied
// loader of the SDK's native libraries.
package com.zaltatro.cast.common.api;

public interface ILibraryLoader {
}
