/*
 * Forwards cast SDK log messages at level 4 or higher to DebugLogger and drops lower levels.
 */
package zenleren.callbacks;

import com.hpplay.sdk.source.api.ILogCallback;
import com.vivo.upnpserver.utils.DebugLogger;

public class ZenlerenLogCallback implements ILogCallback {

    @Override
    public void onCastLog(int level, String msg) {
        if(level >= 4){
            DebugLogger.logZenleren(msg);
        }
    }
}
