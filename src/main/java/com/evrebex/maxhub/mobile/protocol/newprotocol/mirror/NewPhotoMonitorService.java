package com.evrebex.maxhub.mobile.protocol.newprotocol.mirror;

import com.evrebex.maxhub.mobile.protocol.base.PhotoMonitor;

/**
 * The board's photo monitor of the new protocol; nothing is asked of it yet.
 */
public class NewPhotoMonitorService implements PhotoMonitor.Service {
}
