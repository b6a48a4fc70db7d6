package com.vivo.upnpserver.document.data;

import android.net.Uri;
import android.provider.MediaStore;

import filters.SelectionFilter;

/**
 * A query of one document category in the media store: its content uri, its selection (with or
 * without a search text) and the selection's arguments, from the filters that initFilters sets.
 */
public abstract class BaseDocumentQuery {
    protected SelectionFilter filter;

    public abstract Uri getContentUri();

    public abstract String getSelection();

    public abstract String buildSearchSelection(String searchText);

    /** The arguments of the ? placeholders in getSelection and buildSearchSelection. */
    public String[] getSelectionArgs() {
        initFilters();
        return filter.getSelectionArgs().toArray(new String[0]);
    }

    /** The media store volume queried: the shared external storage. */
    public String getVolumeName() {
        return MediaStore.VOLUME_EXTERNAL;
    }

    protected void initFilters() {
        filter = null;
    }
}
