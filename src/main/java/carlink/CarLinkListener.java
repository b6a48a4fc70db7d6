/*
 * Base listener whose connect and disconnect hooks do nothing until overridden.
 */
package carlink;

/**
 * CarLink 回调
 */
public abstract class CarLinkListener {

    public void onDisconnected() {
    }


    public void onConnected() {
    }
}
