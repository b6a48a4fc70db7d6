package physics;

/** Damped spring sums for a unit mass. */
public final class DampingMath {
    private DampingMath() {
    }

    /** zeta = c / (2 * sqrt(k)): below 1 the spring overshoots, from 1 on it does not. */
    public static double computeDampingRatio(double stiffness, double damping) {
        return stiffness <= 0 ? 0 : damping / (2 * Math.sqrt(stiffness));
    }

    /** The damped oscillation's frequency in Hz; 0 when the spring does not oscillate. */
    public static double computeFrequency(double stiffness, double dampingRatio) {
        if (stiffness <= 0 || dampingRatio >= 1) {
            return 0;
        }
        return Math.sqrt(stiffness * (1 - dampingRatio * dampingRatio)) / (2 * Math.PI);
    }
}
