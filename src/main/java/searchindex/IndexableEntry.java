package searchindex;

import android.content.Context;

import com.vivo.upnpserver.search.ResultPayload;

/**
 * One settings-search entry of this app: what the search shows and finds it by, and where a tap on
 * it leads (the host class, the target package, and the payload naming the page behind the host).
 */
public class IndexableEntry {
    public final Context entryContext;
    public String key;
    public String title;
    public String overseasTitle;
    public String summaryOn;
    public String summaryOff;
    public String entries;
    public String keywords;
    public String screenTitle;
    public String className;
    public int iconResId;
    public String intentAction;
    public String intentTargetPackage;
    public String intentTargetClass;
    public int userId;
    public ResultPayload payload;

    public IndexableEntry(Context context) {
        this.entryContext = context;
        this.userId = android.os.Process.myUserHandle().getIdentifier();
    }
}
