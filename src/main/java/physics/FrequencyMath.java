package physics;

/** Spring stiffness and damping as the tension and friction a Spring integrates (unit mass). */
public final class FrequencyMath {
    private FrequencyMath() {
    }

    public static double tensionFromStiffness(double stiffness) {
        return stiffness;
    }

    /** With a unit mass the friction coefficient is the damping coefficient itself. */
    public static double frictionFromDamping(double damping, double stiffness) {
        return damping;
    }
}
