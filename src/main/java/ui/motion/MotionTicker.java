package ui.motion;

/**
 * Contract for a motion that is advanced through update and ended through stop.
 */
public interface MotionTicker {
    void update();
    void stop();
}
