/*
 * Builds a SpringSystem that is driven by the Choreographer-based ticker from FrameTickerFactory.
 */
package spring.anim;

/** The default implementation of SpringSystem. */
public final class DefaultSpringSystem extends SpringSystem {

  private DefaultSpringSystem(FrameTicker ticker) {
    super(ticker);
  }

  public static DefaultSpringSystem create() {
    FrameTicker ticker = FrameTickerFactory.create();
    return new DefaultSpringSystem(ticker);
  }
}
