/*
 * A one-method callback carrying a success flag; ConnectionClient.openAuthorization takes one.
 */
package connect;

public interface ResultCallback {

  void onResult(boolean success);
}
