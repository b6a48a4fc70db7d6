// Stand-in for an EC math library's 256-bit natural-number helpers, under the names ec.point.ProjectivePoint
// calls (not served under these names): hands on to spongycastle's Nat256. Numbers are eight 32-bit words,
// least significant first; double-width (ext) ones sixteen.
package nat;

import org.spongycastle.math.raw.Nat256;

public final class Nat {
    private Nat() {
    }

    public static int[] create() {
        return Nat256.create();
    }

    public static int[] createExt() {
        return Nat256.createExt();
    }

    public static boolean isZero(int[] x) {
        return Nat256.isZero(x);
    }

    /** z += x + y; returns the carry out of the top word. */
    public static int add(int[] x, int[] y, int[] z) {
        return Nat256.addBothTo(x, y, z);
    }

    /** zz = x·y, double width. */
    public static void multiply(int[] x, int[] y, int[] zz) {
        Nat256.mul(x, y, zz);
    }
}
