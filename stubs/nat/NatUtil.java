// Stand-in for an EC math library's word-array shifts, under the names ec.point.ProjectivePoint calls (not served
// under these names): hands on to spongycastle's Nat.
package nat;

import org.spongycastle.math.raw.Nat;

public final class NatUtil {
    private NatUtil() {
    }

    /** Shifts the len words of x up by bits in place, c filling the low bits; returns the bits shifted out. */
    public static int shiftUp(int len, int[] x, int bits, int c) {
        return Nat.shiftUpBits(len, x, bits, c);
    }

    /** As shiftUp, writing the result to z and leaving x. */
    public static int shiftUpTo(int len, int[] x, int bits, int c, int[] z) {
        return Nat.shiftUpBits(len, x, bits, c, z);
    }
}
