/*
 * Callback interface whose single method receives a ValueHolder on a call error.
 */
package callback3;

import app.reflect.ValueHolder;

public interface CallErrorListener {
    public void onCallError(ValueHolder valueHolder);
}
