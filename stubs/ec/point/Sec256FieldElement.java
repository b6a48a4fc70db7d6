// Stand-in for an EC math library's element of the P-256 prime field, under the name ec.point.ProjectivePoint
// uses (not served under this name): eight 32-bit words, least significant first; spongycastle's P-256 field
// code does the arithmetic.
package ec.point;

import ec.ECFieldElement;

import org.spongycastle.math.raw.Nat256;

import java.math.BigInteger;

public class Sec256FieldElement extends ECFieldElement {
    public final int[] words;

    public Sec256FieldElement(int[] words) {
        this.words = words;
    }

    @Override
    public boolean isZero() {
        return Nat256.isZero(words);
    }

    @Override
    public boolean isOne() {
        return Nat256.isOne(words);
    }

    @Override
    public ECFieldElement negate() {
        int[] z = Nat256.create();
        FieldMath.negate(words, z);
        return new Sec256FieldElement(z);
    }

    @Override
    public ECFieldElement one() {
        return new Sec256FieldElement(Nat256.fromBigInteger(BigInteger.ONE));
    }
}
