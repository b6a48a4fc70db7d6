/*
 * Supplies a FrameTicker that drives a SpringSystem once per display frame through Android's
 * Choreographer. The ticker re-posts its callback on each frame while started and passes the
 * elapsed uptime in milliseconds to the system's loop.
 */
package spring.anim;

import android.annotation.TargetApi;
import android.os.SystemClock;
import android.view.Choreographer;

/** Creates a Choreographer based FrameTicker. */
abstract class FrameTickerFactory {

  public static FrameTicker create() {
    return ChoreographerFrameTicker.create();
  }

  /** A frame-locked FrameTicker that is only available on 16+. */
  @TargetApi(16)
  private static class ChoreographerFrameTicker extends FrameTicker {
    private final Choreographer.FrameCallback frameCallback;
    private final Choreographer choreographer;
    private long lastFrameTime;
    private boolean started;

    ChoreographerFrameTicker(Choreographer choreographer) {
      this.choreographer = choreographer;
      frameCallback = new Choreographer.FrameCallback() {
        @Override
        public void doFrame(long frameTimeNanos) {
          // Measures time with uptimeMillis rather than frameTimeNanos, e.g. last 1000 and now
          // 1016 pass 16 to loop. Choreographer callbacks fire once, so the re-post keeps ticking;
          // when stopped or without a system, nothing is re-posted and ticking ends.
          if (started && springSystem != null) {
            long currentTimeMillis = SystemClock.uptimeMillis();

            springSystem.loop(currentTimeMillis - lastFrameTime);
            lastFrameTime = currentTimeMillis;
            ChoreographerFrameTicker.this.choreographer.postFrameCallback(frameCallback);
          }
        }
      };
    }

    public static ChoreographerFrameTicker create() {
      return new ChoreographerFrameTicker(Choreographer.getInstance());
    }

    @Override
    public void start() {
      if (started) {
        return;
      }
      started = true;
      // queue up an initial post
      lastFrameTime = SystemClock.uptimeMillis();
      // Removing first ensures only one callback is ever queued.
      choreographer.removeFrameCallback(frameCallback);
      choreographer.postFrameCallback(frameCallback);
    }

    @Override
    public void stop() {
      // Clearing the flag also stops a callback that is already running from re-posting itself.
      started = false;
      choreographer.removeFrameCallback(frameCallback);
    }
  }
}
