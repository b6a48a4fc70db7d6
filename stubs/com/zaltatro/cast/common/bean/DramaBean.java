// Stand-in for the ByteLink cast SDK common library (com.zaltatro.cast.common, vendor, not served): one episode of a
// drama list a receiver reports.
package com.zaltatro.cast.common.bean;

public class DramaBean {
}
