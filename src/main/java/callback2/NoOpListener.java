/*
 * An EventSink whose notify ignores its code, name and data and returns at once.
 */
package callback2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import events.EventSink;

public class NoOpListener implements EventSink {

    @Override
    public void notify(int eventCode, @Nullable String eventName, @NonNull String data) {

    }
}
