/*
 * Holds a current value, an end value and a velocity. Each setter hands the spring to its
 * SpringSystem, whose frames call advance until the spring comes to rest. Listeners hear each
 * update, each change of end value, and the moves in and out of rest.
 */
package spring.anim;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A value pulled towards its end value by a damped spring (SpringConfig's tension and friction, or
 * stiffness and damping, on a unit mass). Its SpringSystem advances it each frame while it moves.
 */
public class Spring {
    /**
     * Caps one frame's time at 0.064 s. After a 0.2 s stall the spring moves only 0.064 s worth,
     * so it slows instead of jumping.
     */
    private static final double MAX_STEP = 0.064;
    /**
     * Integrates in 1 ms substeps, so a 16 ms frame takes 16 steps. Velocity is updated before
     * position, and the new velocity moves the value.
     */
    private static final double SOLVER_STEP = 0.001;

    private final SpringSystem springSystem;
    private final CopyOnWriteArraySet<SpringListener> listeners = new CopyOnWriteArraySet<>();
    private SpringConfig springConfig = SpringConfig.DEFAULT_CONFIG;
    private double currentValue;
    private double endValue;
    private double velocity;
    /**
     * The spring is at rest only when both speed and distance to the end are within 0.005. A speed
     * of 0.003 with a gap of 0.004 counts as rest.
     */
    private static final double REST_SPEED = 0.005;
    private static final double REST_DISPLACEMENT = 0.005;
    /**
     * Rest state at the end of the previous advance. It lets onSpringActivate fire once, when
     * motion starts.
     */
    private boolean wasAtRest = true;

    /**
     * Springs are made through SpringSystem.createSpring, which registers them; activateSpring
     * ignores springs it did not create.
     */
    Spring(SpringSystem springSystem) {
        this.springSystem = springSystem;
    }

    public Spring setSpringConfig(SpringConfig config) {
        springConfig = config;
        return this;
    }

    public SpringConfig getSpringConfig() {
        return springConfig;
    }

    public double getCurrentValue() {
        return currentValue;
    }

    /** Puts the spring at rest at value. */
    public Spring setCurrentValue(double value) {
        currentValue = value;
        endValue = value;
        velocity = 0;
        // Activates even though the spring is now at rest; its next advance finds it at rest and
        // reports that it can be dropped.
        springSystem.activateSpring(this);
        for (SpringListener l : listeners) {
            l.onSpringUpdate(this);
        }
        return this;
    }

    public double getEndValue() {
        return endValue;
    }

    public Spring setEndValue(double value) {
        // An unchanged end value on a resting spring neither reactivates it nor notifies
        // listeners.
        if (endValue == value && isAtRest()) {
            return this;
        }
        endValue = value;
        springSystem.activateSpring(this);
        for (SpringListener l : listeners) {
            l.onSpringEndStateChange(this);
        }
        return this;
    }

    public double getVelocity() {
        return velocity;
    }

    public Spring setVelocity(double velocity) {
        this.velocity = velocity;
        springSystem.activateSpring(this);
        return this;
    }

    public boolean isAtRest() {
        return Math.abs(velocity) <= REST_SPEED
                && Math.abs(endValue - currentValue) <= REST_DISPLACEMENT;
    }

    public Spring addListener(SpringListener listener) {
        listeners.add(listener);
        return this;
    }

    public Spring removeListener(SpringListener listener) {
        listeners.remove(listener);
        return this;
    }

    public void destroy() {
        listeners.clear();
        // After destroy, the setters still run, but activateSpring ignores this spring because it
        // is no longer registered.
        springSystem.deregisterSpring(this);
    }

    /** Integrates dt seconds (at most MAX_STEP per frame) in small steps; false once at rest. */
    boolean advance(double dt) {
        boolean atRest = isAtRest();
        // A spring that was at rest and still is does nothing, and no listener is called.
        if (atRest && wasAtRest) {
            return false;
        }
        // A configKind of 1 uses the stiffness and damping pair; any other value uses tension and
        // friction. Either pair feeds acceleration = tension × gap − friction × velocity.
        boolean stiff = springConfig.configKind == 1;
        double tension = stiff ? springConfig.stiffness : springConfig.tension;
        double friction = stiff ? springConfig.damping : springConfig.friction;
        double left = Math.min(dt, MAX_STEP);
        // Stops as soon as the spring rests; any frame time left over is dropped.
        while (left > 0 && !atRest) {
            double step = Math.min(SOLVER_STEP, left);
            double acceleration = tension * (endValue - currentValue) - friction * velocity;
            velocity += acceleration * step;
            currentValue += velocity * step;
            left -= step;
            atRest = isAtRest();
        }
        if (atRest) {
            // Snaps to the end value so the final value is exact, not merely within 0.005.
            currentValue = endValue;
            velocity = 0;
        }
        if (wasAtRest && !atRest) {
            for (SpringListener l : listeners) {
                l.onSpringActivate(this);
            }
        }
        for (SpringListener l : listeners) {
            l.onSpringUpdate(this);
        }
        if (atRest) {
            for (SpringListener l : listeners) {
                l.onSpringAtRest(this);
            }
        }
        wasAtRest = atRest;
        // Returns false so the system drops the spring from its moving set.
        return !atRest;
    }
}
