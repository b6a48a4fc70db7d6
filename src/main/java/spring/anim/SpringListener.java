package spring.anim;

/**
 * A listener to receive callbacks about the spring's motion.
 */
public interface SpringListener {

  /**
   * @param spring the Spring that changed
   */
  void onSpringUpdate(Spring spring);

  /**
   * @param spring the Spring that came to rest
   */
  void onSpringAtRest(Spring spring);

  /**
   * @param spring the Spring that was activated.
   */
  void onSpringActivate(Spring spring);

  /**
   * @param spring the Spring whose end state changed
   */
  void onSpringEndStateChange(Spring spring);

}
