package searchindex;

import android.content.Context;

import java.util.List;

/** Lists the settings-search entries that this app offers. */
public interface SearchProvider {
    List<IndexableEntry> listResults(Context context, boolean enabled);
}
