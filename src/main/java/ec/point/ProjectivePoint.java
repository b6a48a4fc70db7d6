/*
 * Represents a point on a prime-field elliptic curve in Jacobian-style coordinates (X, Y, Z),
 * where x and y are scaled by Z² and Z³. Point addition and doubling work directly on the int word
 * arrays of Sec256FieldElement values through FieldMath and Nat. Both add and doubleCoords read x,
 * y and zs[0] and reuse a few scratch arrays across steps. Each returns a new point through the
 * constructor that takes a Z array, while twicePlus is built from doubleCoords and add.
 */
package ec.point;

import ec.Curve;
import ec.ECFieldElement;
import ec.ECPoint;

import nat.Nat;
import nat.NatUtil;

/**
 * 以射影坐标 (X, Y, Z) 表示的素数域椭圆曲线点。
 */
public class ProjectivePoint extends ECPoint.AbstractFp {

	public ProjectivePoint(
        Curve           curve,
        ECFieldElement x,
        ECFieldElement y)
    {
        this(curve, x, y, false);
    }
	
    @Override
    public ECPoint twice()
    {
        if (this.isInfinity() || y.isZero()) {
            return this;
        }
        return doubleCoords().add(this);
    }

    @Override
    public ECPoint doubleCoords()
    {
        if (this.isInfinity()) {
            return this;
        }

        Curve curve = this.getCurve();

        // These casts require every coordinate to be a Sec256FieldElement; any other field element
        // type throws ClassCastException.
        Sec256FieldElement Y1 = (Sec256FieldElement)this.y;
        // With Y = 0 the tangent is vertical, so the double is the point at infinity.
        if (Y1.isZero()) {
            return curve.getInfinity();
        }

        Sec256FieldElement X1 = (Sec256FieldElement)this.x;
        Sec256FieldElement Z1 = (Sec256FieldElement)this.zs[0];

        int[] t1 = Nat.create(), t2 = Nat.create(), t3 = Nat.create();

        FieldMath.square(Y1.words, t3);

        int[] t4 = Nat.create();
        FieldMath.square(t3, t4);

        // When Z1 is one, Z1² equals Z1, so the squaring is skipped and Z1.words is read directly.
        boolean Z1IsOne = Z1.isOne();
        int[] Z1Squared = Z1.words;
        if (!Z1IsOne) {
            Z1Squared = t2;
            FieldMath.square(Z1.words, t2);
        }

        // t1 = X1 − Z1² and t2 = X1 + Z1². Their product, X1² − Z1⁴, forms the slope term M held
        // in t2.
        FieldMath.subtract(X1.words, Z1Squared, t1);

        FieldMath.add(X1.words, Z1Squared, t2);
        FieldMath.multiply(t2, t1, t2);
        FieldMath.reduce(Nat.add(t2, t2, t2), t2);

        FieldMath.multiply(t3, X1.words, t3);

        // Here t3 = X1·Y1² is shifted up 2 bits (times 4) to give S, and t4 = Y1⁴ is shifted up 3
        // bits (times 8) into t1. Each carry is folded back by reduce.
        FieldMath.reduce(NatUtil.shiftUp(8, t3, 2, 0), t3);

        FieldMath.reduce(NatUtil.shiftUpTo(8, t4, 3, 0, t1), t1);

        Sec256FieldElement X3 = new Sec256FieldElement(t4);
        // X3 = M² − 2S, with M in t2 and S in t3.
        FieldMath.square(t2, X3.words);

        int[] _2t3 = X3.words;
        FieldMath.subtract(_2t3, t3, _2t3);
        FieldMath.subtract(_2t3, t3, _2t3);

        Sec256FieldElement Y3 = new Sec256FieldElement(t3);
        // Y3 = (S − X3)·M − 8Y1⁴, and Z3 = 2·Y1·Z1, where the final multiply is skipped when Z1 is
        // one.
        FieldMath.subtract(t3, X3.words, Y3.words);
        FieldMath.multiply(Y3.words, t2, Y3.words);
        FieldMath.subtract(Y3.words, t1, Y3.words);

        Sec256FieldElement Z3 = new Sec256FieldElement(t2);
        FieldMath.doubleValue(Y1.words, Z3.words);
        if (!Z1IsOne) {
            FieldMath.multiply(Z3.words, Z1.words, Z3.words);
        }

        return new ProjectivePoint(curve, X3, Y3, new ECFieldElement[]{ Z3 }, this.compressed);
    }
	
    @Override
    public ECPoint twicePlus(ECPoint b)
    {
        // Adding this to itself goes to twice. Infinity on either side returns b or doubles this.
        // A zero Y1 makes 2·this infinity, so b is returned.
        if (this == b) {
            return twice();
        }
        if (this.isInfinity()) {
            return b;
        }
        if (b.isInfinity()) {
            return doubleCoords();
        }
        ECFieldElement Y1 = this.y;

        if (Y1.isZero()) {
            return b;
        }

        return doubleCoords().add(b);
    }
	
    /**
     * @see ECPoint#add(ECPoint)
     */
    @Override
    public ECPoint add(ECPoint b0)
    {
        if (this.isInfinity()) {
            return b0;
        }
        if (b0.isInfinity()) {
            return this;
        }
        if (this == b0) {
            return doubleCoords();
        }
        Curve curve = this.getCurve();
        Sec256FieldElement x1 = (Sec256FieldElement)this.x;
        Sec256FieldElement y1 = (Sec256FieldElement)this.y;
        Sec256FieldElement x2 = (Sec256FieldElement)b0.getXCoord();
        Sec256FieldElement y2 = (Sec256FieldElement)b0.getYCoord();

        Sec256FieldElement z1 = (Sec256FieldElement)this.zs[0];
        Sec256FieldElement z2 = (Sec256FieldElement)b0.getZCoord(0);
        
        int[] tt1 = Nat.createExt();//声明数字数组
        int[] t2 = Nat.create();
        int[] t3 = Nat.create();
        int[] t4 = Nat.create();
        //判断z1 是否为1点
        boolean Z1IsOne = z1.isOne();
        // u2 and s2 start as X2 and Y2. When Z1 is not one they become X2·Z1² and Y2·Z1³, bringing
        // both points to a common scale. u1 and s1 are scaled by Z2 in the same way below.
        int[] u2 = x2.words;
        int[] s2 = y2.words;
        //如果z1不等于1
        if (!Z1IsOne)
        {
            FieldMath.square(z1.words, t3);
            FieldMath.multiply(t3, x2.words, t2);
            FieldMath.multiply(t3, z1.words, t3);
            FieldMath.multiply(t3, y2.words, t3);
            u2 = t2;
            s2 = t3;
        }
        //判断z2 是否为1点
        boolean Z2IsOne = z2.isOne();
        int[] u1 = x1.words;
        int[] s1 = y1.words;
        //如果z2不等于1
        if (!Z2IsOne) {
            FieldMath.square(z2.words, t4);
            FieldMath.multiply(t4, x1.words, tt1);
            FieldMath.multiply(t4, z2.words, t4);
            FieldMath.multiply(t4, y1.words, t4);
            u1 = tt1;
            s1 = t4;
        }

        int[] t5 = Nat.create();
        FieldMath.subtract(u1, u2, t5);
        FieldMath.subtract(s1, s2, t2);

        // H = u1 − u2 is zero when the x values match. Equal s values then mean the same point, so
        // it is doubled. Different s values mean b is the negation of this, which gives infinity.
        if (Nat.isZero(t5))
        {
            if (Nat.isZero(t2))
            {
                return this.doubleCoords();
                
            }

            return curve.getInfinity();
        }

        Sec256FieldElement X3, Y3, Z3;

        // With H in t5, t3 becomes V = u1·H² and t6 becomes −H³. tt1 then receives the unreduced
        // double-width product s1·(−H³).
        FieldMath.square(t5, t3);

        int[] t6 = Nat.create();
        FieldMath.multiply(t3, t5, t6);
        // u1 may be tt1 and s1 may be t4, so u1 is read here and s1 in the next product before tt1
        // and t4 are written.
        FieldMath.multiply(t3, u1, t3);

        FieldMath.negate(t6, t6);
        Nat.multiply(s1, t6, tt1);

        // t6 = 2V, so X3 = R² − 2V, where R = s1 − s2 is in t2.
        FieldMath.reduce(Nat.add(t3, t3, t6), t6);

        X3 = new Sec256FieldElement(t4);
        FieldMath.square(t2, X3.words);
        FieldMath.subtract(X3.words, t6, X3.words);

        Y3 = new Sec256FieldElement(t6);

        // Y3 = R·(V − X3) − s1·H³. It is accumulated into the wide tt1 before one final step back
        // to field width.
        FieldMath.subtract(t3, X3.words, Y3.words);

        FieldMath.multiplyAddToExt(Y3.words, t2, tt1);
        
        FieldMath.halve(tt1, Y3.words);
        

        // Z3 = H·Z1·Z2, with each multiply skipped when that Z is one.
        Z3 = new Sec256FieldElement(t5);

        if (!Z1IsOne) {
            FieldMath.multiply(Z3.words, z1.words, Z3.words);
        }
        if (!Z2IsOne) {
            FieldMath.multiply(Z3.words, z2.words, Z3.words);
        }

        ECFieldElement[] zs = {Z3};

        return new ProjectivePoint(curve, X3, Y3, zs,this.compressed);
    }	
	
    @Override
    protected ECPoint copy() {
        return new ProjectivePoint(null, getAffineXCoord(), getAffineYCoord());
    }	

    @Override
    public ECPoint normalize() {
        if (this.isInfinity()) {
            return this;
        }

        return new ProjectivePoint(curve, x, y.negate(), zs, this.compressed);
    }	
	
    /**
     * x 与 y 必须同时为 null 或同时不为 null。
     */
    public ProjectivePoint(Curve curve,
        ECFieldElement x, ECFieldElement y, boolean compressed)
    {
        super(curve, x, y);
        if ((x == null) != (y == null)) {
            throw new IllegalArgumentException("Exactly one of the field elements is null");
        }
        this.compressed = compressed;
    }
	

    ProjectivePoint(Curve curve,
        ECFieldElement x, ECFieldElement y, ECFieldElement[] zs, boolean compressed)
    {//构造点
        super(curve, x, y, zs);
        this.compressed = compressed;
    }
}
