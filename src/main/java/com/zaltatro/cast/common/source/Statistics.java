package com.zaltatro.cast.common.source;

/**
 * Running figures of a mirror session that the source hands to its listener's onStatistics.
 */
public class Statistics {
}
