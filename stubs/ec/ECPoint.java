// Stand-in for an EC math library's point base, under the name ec.point.ProjectivePoint imports (that library's
// core is not in the tree and not served under these names): a point holds its curve, x, y and the projective
// Z coordinates; x and y null is the point at infinity. The arithmetic is the subclass's.
package ec;

public abstract class ECPoint {
    protected final Curve curve;
    protected final ECFieldElement x;
    protected final ECFieldElement y;
    protected final ECFieldElement[] zs;
    protected boolean compressed;

    protected ECPoint(Curve curve, ECFieldElement x, ECFieldElement y, ECFieldElement[] zs) {
        this.curve = curve;
        this.x = x;
        this.y = y;
        this.zs = zs;
    }

    public Curve getCurve() {
        return curve;
    }

    public boolean isInfinity() {
        return x == null || y == null;
    }

    public ECFieldElement getXCoord() {
        return x;
    }

    public ECFieldElement getYCoord() {
        return y;
    }

    public ECFieldElement getZCoord(int index) {
        return index < 0 || index >= zs.length ? null : zs[index];
    }

    /** x of a point whose Z is one; any other point must be brought to Z one first. */
    public ECFieldElement getAffineXCoord() {
        checkAffine();
        return x;
    }

    public ECFieldElement getAffineYCoord() {
        checkAffine();
        return y;
    }

    private void checkAffine() {
        if (!isInfinity() && zs.length > 0 && !zs[0].isOne()) {
            throw new IllegalStateException("point not in affine form");
        }
    }

    public abstract ECPoint add(ECPoint b);

    public abstract ECPoint twice();

    public abstract ECPoint twicePlus(ECPoint b);

    public abstract ECPoint doubleCoords();

    public abstract ECPoint normalize();

    protected abstract ECPoint copy();

    /** A point over a prime field; a finite point made from x and y alone has Z one. */
    public abstract static class AbstractFp extends ECPoint {
        protected AbstractFp(Curve curve, ECFieldElement x, ECFieldElement y) {
            super(curve, x, y, x == null ? new ECFieldElement[0] : new ECFieldElement[] {x.one()});
        }

        protected AbstractFp(Curve curve, ECFieldElement x, ECFieldElement y, ECFieldElement[] zs) {
            super(curve, x, y, zs);
        }
    }
}
