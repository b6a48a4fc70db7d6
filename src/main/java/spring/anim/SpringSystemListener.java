package spring.anim;

/**
 * A listener for the integration passes of a spring system.
 */
public interface SpringSystemListener {

  /**
   * @param springSystem the SpringSystem about to be integrated
   */
  void onBeforeIntegrate(SpringSystem springSystem);

  /**
   * @param springSystem the SpringSystem that was just integrated
   */
  void onAfterIntegrate(SpringSystem springSystem);
}
