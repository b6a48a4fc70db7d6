package searchindex;

import android.provider.SearchIndexablesContract;

/**
 * The columns of the raw-data rows that the settings search reads: the platform's raw columns,
 * then the title shown on overseas builds.
 */
public final class IndexColumns {
    public static final String[] COLUMNS;

    static {
        String[] raw = SearchIndexablesContract.INDEXABLES_RAW_COLUMNS;
        COLUMNS = new String[raw.length + 1];
        System.arraycopy(raw, 0, COLUMNS, 0, raw.length);
        COLUMNS[raw.length] = "overseas_title";
    }

    private IndexColumns() {
    }
}
