package com.vivo.castsdk.sdk.common.gson;

/**
 * Base of the file entries listed to the peer: an entry tells whether it is a directory, which
 * lists use to put directories first.
 */
public abstract class BaseSort {
    public abstract boolean isDirectory();
}
