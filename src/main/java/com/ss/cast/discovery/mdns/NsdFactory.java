package com.ss.cast.discovery.mdns;

import android.content.Context;

import com.zaltatro.cast.common.api.ILibraryLoader;

/**
 * Makes the NSD helper of a kind. This build has no DNS-SD library of its own to load, so both kinds run on the
 * platform's NsdManager (which is itself a DNS-SD responder).
 */
public final class NsdFactory {
    public enum Type {
        NSD_MANAGER, DNSSD
    }

    private NsdFactory() {
    }

    public static INsdHelper createNsdHelper(Type type, Context context, NsdListener listener, String tag,
            ILibraryLoader libraryLoader) {
        return context == null ? null : new NsdManagerHelper(context, listener, tag);
    }
}
