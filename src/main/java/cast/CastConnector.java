package cast;

/**
 * The listener that GardaLorSource hands its connection attempts to; its failure payloads for the SDK's event
 * track are the maps GardaLorSource$5$1 to $5$3 (state, err_msg, err_code).
 */
public interface CastConnector {
}
