package cast;

/**
 * The listener that GardaLorSource hands its latency reports to; its failure payload for the SDK's event track is
 * the map GardaLorSource$2$1 (state, err_msg, err_code).
 */
public interface LatencyReporter {
}
