package spring.anim;

/** A base class for FrameTickers to implement. */
public abstract class FrameTicker {

  /**
   * Null until setSpringSystem; the Choreographer ticker skips frames while it is null.
   */
  protected SpringSystem springSystem;

  public FrameTicker() {
  }

  /** Starts ticking. */
  public abstract void start();

  /** Stops ticking. */
  public abstract void stop();

  public void setSpringSystem(SpringSystem s) {
    springSystem = s;
  }

}
