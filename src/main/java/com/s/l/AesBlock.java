package com.s.l;

public class AesBlock {
    public int position;
    public int left;
    public int right;

    /**
     * Reverses the order of the array's elements in place.
     */
    public static void reverse(int[] a) {
        for (int i = 0; i < a.length / 2; i++) {
            int tmp = a[i];

            a[i] = a[a.length - i - 1];
            a[a.length - i - 1] = tmp;
        }
    }

    /**
     * Blowfish-style round function over the four S-boxes of the shared state.
     */
    public static int transformWord(final int word) {
        // Java precedence makes this ((S0 + S1) ^ S2) + S3 with wrapping int addition. The result
        // depends on the current BlowfishState.INSTANCE boxes.
        return (
                BlowfishState.INSTANCE.sBoxes[0][word >>> 24 & 0xFF] +
                        BlowfishState.INSTANCE.sBoxes[1][word >>> 16 & 0xFF] ^
                                BlowfishState.INSTANCE.sBoxes[2][word >>> 8 & 0xFF]) +
                BlowfishState.INSTANCE.sBoxes[3][word & 0xFF];

    }
}
