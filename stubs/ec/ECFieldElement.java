// Stand-in for an EC math library's field element, under the name ec.point.ProjectivePoint imports (that
// library's core is not in the tree and not served under these names).
package ec;

public abstract class ECFieldElement {
    public abstract boolean isZero();

    public abstract boolean isOne();

    /** The additive inverse. */
    public abstract ECFieldElement negate();

    /** The field's one, the Z of an affine point. */
    public abstract ECFieldElement one();
}
