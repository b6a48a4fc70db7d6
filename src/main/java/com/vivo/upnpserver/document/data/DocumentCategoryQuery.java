/*
 * Builds the MediaStore Files query for documents. The selection comes from a chain of filters
 * that limits results to a fixed set of document MIME types, to which the scan-path clause from
 * ScanConfig is appended. Search queries add a LIKE clause on the _data path. The filter chain is
 * rebuilt on every selection call.
 */
package com.vivo.upnpserver.document.data;

import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import config.ScanConfig;

import filters.FileSourceFilter;
import filters.FilterDecorator;
import filters.FilterWrapper;
import filters.MimeTypeFilter;
import filters.SortFilter;

import java.util.HashSet;

public class DocumentCategoryQuery extends BaseDocumentQuery {


    /**
     * This static set is shared by every instance and covers text, PDF, Word, Excel and PowerPoint
     * types, in both the legacy and OpenXML forms.
     */
    private static HashSet<String> mimeTypes = new HashSet<String>() {
        {
            this.add("text/plain");
            this.add("application/pdf");
            this.add("application/msword");
            this.add("application/vnd.openxmlformats-officedocument.wordprocessingml.document");
            this.add("application/vnd.ms-excel");
            this.add("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
            this.add("application/vnd.ms-powerpoint");
            this.add("application/mspowerpoint");
            this.add("application/vnd.openxmlformats-officedocument.presentationml.presentation");
        }
    };

    @Override
    public String buildSearchSelection(String searchText) {
        this.initFilters();
        String path = ScanConfig.getPathSelection();
        // A path value of "NotInit" or an empty path adds no path clause at all.
        if ("NotInit".equals(path) || TextUtils.isEmpty(path)) {
            path = "";
        }

        // single quotes are doubled so the text stays inside the LIKE literals
        String keyword = searchText == null ? null : searchText.replace("'", "''");
        // For example, the search text a'b becomes a''b, which gives the clauses _data like
        // '%a''b%' or _data like 'a''b%' or _data like '%.a''b%'.
        String appendStr = "_data like '%" + keyword
                + "%' or _data like '" + keyword
                + "%' or _data like '%." + keyword + "%'";
        // The path clause is appended straight after the filter selection, and the search clause
        // is then joined with AND inside parentheses.
        return filter.toSelection() + path + " AND (" + "" + appendStr + ")";
    }

    @Override
    public Uri getContentUri() {
        // The files table of the query's volume is used rather than an images or media table, so
        // the filters alone decide which entries are documents.
        return MediaStore.Files.getContentUri(this.getVolumeName());
    }

    @Override
    public String getSelection() {
        this.initFilters();
        String path = ScanConfig.getPathSelection();
        if ("NotInit".equals(path) || TextUtils.isEmpty(path)) {
            path = "";
        }
        return filter.toSelection() + path;
    }

    // each filter wraps the previous one
    @Override
    protected void initFilters() {
        super.initFilters();
        // FileSourceFilter is innermost, and SortFilter, added last, is the outermost wrapper, so
        // toSelection is called on the SortFilter.
        this.filter = new FileSourceFilter();
        this.filter = new MimeTypeFilter(mimeTypes, this.filter, false);
        this.filter = new FilterWrapper(this.filter);
        this.filter = new FilterDecorator(this.filter);
        this.filter = new SortFilter(this.filter);
    }
}
