/*
 * Callback that receives a current position, a total data size and a buffer percent.
 */
package callback;

public interface UpdateListener {
    void onUpdate(int currentPosition, int totalDataSize, int bufferPercent);
}
