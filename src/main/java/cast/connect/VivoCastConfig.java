/*
 * Subclass of CastConfig that adds no members and inherits all of its configuration.
 */
package cast.connect;

import com.vivo.castmodule.common.CastConfig;

public class VivoCastConfig extends CastConfig {

}
