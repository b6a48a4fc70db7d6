package com.evrebex.maxhub.mobile.protocol.newprotocol.photo;

import com.evrebex.maxhub.mobile.protocol.base.PhotoBrowse;

/**
 * The board's photo browsing of the new protocol; nothing is asked of it yet.
 */
public class NewPhotoBrowseService implements PhotoBrowse.Service {
}
