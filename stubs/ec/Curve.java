// Stand-in for an EC math library's curve, under the name ec.point.ProjectivePoint imports (that library's core
// is not in the tree and not served under these names): a curve gives its point at infinity.
package ec;

public abstract class Curve {
    public abstract ECPoint getInfinity();
}
