package ui.motion;

/**
 * Single-method callback asked to carry on with a spring-back motion.
 */
public interface SpringBackCallback {
    void continueToSpringBack();
}
