package com.zaltatro.cast.common.source;

/**
 * The discovery a device list is asked of: mDNS, SSDP or BLE.
 */
public enum SearchType {
    MDNS,
    SSDP,
    BLE
}
