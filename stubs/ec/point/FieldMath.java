// Stand-in for an EC math library's P-256 field arithmetic, under the names ec.point.ProjectivePoint calls (not
// served under these names): hands on to spongycastle's SecP256R1Field. Operands are eight words, double-width
// (ext) ones sixteen; results are reduced modulo p.
package ec.point;

import org.spongycastle.math.ec.custom.sec.SecP256R1Field;

final class FieldMath {
    private FieldMath() {
    }

    static void add(int[] x, int[] y, int[] z) {
        SecP256R1Field.add(x, y, z);
    }

    static void subtract(int[] x, int[] y, int[] z) {
        SecP256R1Field.subtract(x, y, z);
    }

    static void multiply(int[] x, int[] y, int[] z) {
        SecP256R1Field.multiply(x, y, z);
    }

    static void square(int[] x, int[] z) {
        SecP256R1Field.square(x, z);
    }

    static void negate(int[] x, int[] z) {
        SecP256R1Field.negate(x, z);
    }

    /** z = 2x. */
    static void doubleValue(int[] x, int[] z) {
        SecP256R1Field.twice(x, z);
    }

    /** Folds the carry word c left by an addition or shift back into z. */
    static void reduce(int c, int[] z) {
        SecP256R1Field.reduce32(c, z);
    }

    /** zz += x·y, double width. */
    static void multiplyAddToExt(int[] x, int[] y, int[] zz) {
        SecP256R1Field.multiplyAddToExt(x, y, zz);
    }

    /** Brings the double-width xx down to half its width: z = xx mod p. */
    static void halve(int[] xx, int[] z) {
        SecP256R1Field.reduce(xx, z);
    }
}
