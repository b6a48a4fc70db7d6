package spring.anim;

import physics.DampingMath;
import physics.FrequencyMath;

/**
 * Parameters for a Spring, given either as tension and friction or as stiffness and damping.
 */
public class SpringConfig {

  /**
   * Public and not final, so reassigning or changing it affects every caller using the default.
   */
  public static SpringConfig DEFAULT_CONFIG = new SpringConfig(176, 26);

  /** 0 for tension and friction, 1 for stiffness and damping. */
  public int configKind;
  public double dampingRatio;
  public double damping;
  public double friction;
  public double frequency;
  public double stiffness;
  public double tension;

  /**
   * @param tension tension characteristic.
   * @param friction friction characteristic.
   */
  public SpringConfig(double tension, double friction) {
    // Stiffness, damping, ratio and frequency stay 0 with this constructor.
    this.tension = tension;
    this.friction = friction;
    this.configKind = 0;
  }


  /**
   * The third argument is ignored; the kind is always stiffness and damping.
   *
   * @param l stiffness of the spring characteristic.
   * @param k dampening of the spring characteristic.
   */
  public SpringConfig(double l, double k, int configKind) {
    // The tension, friction and derived fields stay 0 unless set through fromStiffnessAndDamping.
    this.stiffness = l;
    this.damping = k;
    this.configKind = 1;
  }

  /**
   * Creates a SpringConfig from damping and stiffness and derives the damping ratio, frequency,
   * tension and friction from them.
   *
   * @param damping   damping of spring
   * @param stiffness stiffness of spring
   * @return a SpringConfig with the given stiffness and damping
   */
  public static SpringConfig fromStiffnessAndDamping(double damping, double stiffness) {
    // Argument order differs: this factory takes damping first, the constructor takes stiffness
    // first.
    SpringConfig result = new SpringConfig(stiffness, damping, 1);
    // The ratio must be computed before the frequency, which depends on it.
    result.dampingRatio = DampingMath.computeDampingRatio(result.stiffness, result.damping);
    result.frequency = DampingMath.computeFrequency(result.stiffness, result.dampingRatio);
    result.tension = FrequencyMath.tensionFromStiffness(result.stiffness);
    result.friction = FrequencyMath.frictionFromDamping(result.damping, result.stiffness);
    return result;
  }

  @Override
  public String toString() {
    return "tension,friction=[" + tension + "," + friction + "]" +
        "stiffness,damping=[" + stiffness + "," + damping + "]";
  }

}
