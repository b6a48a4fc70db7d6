package decoder;

/**
 * Told when the cast session's stream has ended.
 */
public interface CastConnector {

    void onVideoDecoderFinished2();
}
