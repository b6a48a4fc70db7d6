package spring.anim;

/**
 * A SpringListener with empty callbacks, so that subclasses only override
 * the methods they need.
 */
public class SpringListenerAdapter implements SpringListener {

  /**
   * Every callback is a no-op; a new SpringListener method needs an empty override here.
   */
  @Override
  public void onSpringActivate(Spring spring) {
  }

  @Override
  public void onSpringUpdate(Spring spring) {
  }

  @Override
  public void onSpringAtRest(Spring spring) {
  }

  @Override
  public void onSpringEndStateChange(Spring spring) {
  }

}
