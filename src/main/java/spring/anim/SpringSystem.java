/*
 * Springs registered through createSpring move only after activateSpring puts them in the active
 * set. The first activation after idle starts the frame ticker. Each loop advances the active
 * springs and drops those that report rest. When none are left, the system goes idle and stops the
 * ticker.
 */
package spring.anim;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Holds springs and advances the moving ones on each frame of its FrameTicker; the ticker runs
 * only while a spring moves.
 */
public class SpringSystem {
    private final FrameTicker frameTicker;
    private final List<Spring> springs = new ArrayList<>();
    /**
     * Copy-on-write sets let loop remove springs, and listeners change, while they are being
     * iterated.
     */
    private final CopyOnWriteArraySet<Spring> activeSprings = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<SpringSystemListener> listeners = new CopyOnWriteArraySet<>();
    private boolean idle = true;

    public SpringSystem(FrameTicker frameTicker) {
        this.frameTicker = frameTicker;
        // Hands itself to the ticker before any spring exists.
        frameTicker.setSpringSystem(this);
    }

    public Spring createSpring() {
        Spring spring = new Spring(this);
        springs.add(spring);
        return spring;
    }

    public void addListener(SpringSystemListener listener) {
        listeners.add(listener);
    }

    public void removeListener(SpringSystemListener listener) {
        listeners.remove(listener);
    }

    void deregisterSpring(Spring spring) {
        springs.remove(spring);
        activeSprings.remove(spring);
    }

    void activateSpring(Spring spring) {
        // Ignores springs that were destroyed or never created here.
        if (!springs.contains(spring)) {
            return;
        }
        activeSprings.add(spring);
        // The idle flag makes start run once per change from idle to active, not once per
        // activation.
        if (idle) {
            idle = false;
            frameTicker.start();
        }
    }

    /** One frame: advances every moving spring by the elapsed milliseconds. */
    public void loop(long elapsedMillis) {
        for (SpringSystemListener l : listeners) {
            l.onBeforeIntegrate(this);
        }
        for (Spring spring : activeSprings) {
            // Converts milliseconds to seconds; 16 ms becomes 0.016.
            if (!spring.advance(elapsedMillis / 1000.0)) {
                activeSprings.remove(spring);
            }
        }
        if (activeSprings.isEmpty()) {
            idle = true;
        }
        for (SpringSystemListener l : listeners) {
            l.onAfterIntegrate(this);
        }
        // Stops only after onAfterIntegrate, so listeners still see the last frame.
        if (idle) {
            frameTicker.stop();
        }
    }
}
