/*
 * Connect-result callback type that the connect methods of CastManager accept.
 */
package cast.connect;

import com.vivo.castmodule.interfaces.ICastConnectCallback;

public interface ConnectCallback extends ICastConnectCallback {

}
