package searchindex;

import android.content.Context;

import java.util.List;

/**
 * A SearchProvider whose entries come from getRawDataToIndex: listResults, the form the index
 * provider calls, hands on to it.
 */
public abstract class SearchProviderBase implements SearchProvider {
    public abstract List<IndexableEntry> getRawDataToIndex(Context context, boolean enabled);

    @Override
    public List<IndexableEntry> listResults(Context context, boolean enabled) {
        return getRawDataToIndex(context, enabled);
    }
}
