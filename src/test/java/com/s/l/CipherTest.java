/*
 * Tests a word transform over shared S-boxes and AES key schedules. The first test plants values
 * in the shared boxes and checks that transformWord looks up each byte of a word in its own box
 * and combines the four results by add, xor, add. The second checks Aes.expandKey against the
 * FIPS-197 AES-128 key expansion, and Aes.decryptionKeys as that schedule in reverse with
 * InvMixColumns applied. The third checks how a word is split into 2-bit values.
 */
package com.s.l;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class CipherTest {
    // FIPS-197, appendix A.1
    private static final byte[] KEY = {0x01, 0x72, 0x0C, 0x56, 0x66, (byte) 0xc7, (byte) 0xc5, (byte) 0x96,
            (byte) 0xc2, (byte) 0xcb, 0x05, (byte) 0xEF, 0x6F, (byte) 0xfc, 0x20, 0x11};

    @Test
    public void transformWordAddsXorsAndAddsTheFourBoxes() {
        // The boxes are shared static state, so the planted cells are cleared in finally to keep
        // other tests unaffected.
        int[][] boxes = BlowfishState.INSTANCE.sBoxes;
        boxes[0][0x01] = 0x7FFFFFFF;
        boxes[1][0x02] = 2;
        boxes[2][0x03] = 0x80000001;
        boxes[3][0x04] = 4;
        try {
            // Byte 0x01 indexes box 0, 0x02 box 1, 0x03 box 2 and 0x04 box 3. 0x7FFFFFFF + 2
            // overflows to 0x80000001, xor 0x80000001 gives 0, and adding 4 gives 4, which the
            // next line asserts.
            assertEquals(((0x7FFFFFFF + 2) ^ 0x80000001) + 4, AesBlock.transformWord(0x01020304));
            assertEquals(4, AesBlock.transformWord(0x01020304));
        } finally {
            boxes[0][0x01] = boxes[1][0x02] = boxes[2][0x03] = boxes[3][0x04] = 0;
        }
    }

    @Test
    public void keyScheduleIsFips197AndTheDecryptionScheduleInvertsIt() {
        // Ten rounds give 4 × (10 + 1) = 44 words, and the first four are the key bytes packed
        // big-endian.
        int[] schedule = Aes.expandKey(KEY, 10);
        assertEquals(44, schedule.length);
        assertArrayEquals(new int[] {0x2b7e1516, 0x28aed2a6, 0xabf71588, 0x09cf4f3c}, java.util.Arrays.copyOfRange(schedule, 0, 4));
        assertEquals(0xa0fafe17, schedule[4]);
        assertEquals(0x2a6c7605, schedule[7]);
        assertArrayEquals(new int[] {0xd014f9a8, 0xc9ee2589, 0xe13f0cc8, 0xb6630ca6}, java.util.Arrays.copyOfRange(schedule, 40, 44));

        int[] inverse = Aes.decryptionKeys(KEY, 10);
        // The decryption schedule reverses the order of the round keys, so its first four words
        // are the last round key and its last four are the first.
        assertArrayEquals(java.util.Arrays.copyOfRange(schedule, 40, 44), java.util.Arrays.copyOfRange(inverse, 0, 4));
        assertArrayEquals(java.util.Arrays.copyOfRange(schedule, 0, 4), java.util.Arrays.copyOfRange(inverse, 40, 44));
        // the middle round keys pass through InvMixColumns
        assertEquals(invMixColumn(schedule[36]), inverse[4]);
        assertEquals(invMixColumn(schedule[7]), inverse[39]);

        // A 24-byte key is refused at 10 rounds as well as a malformed 15-byte one, so a valid AES
        // key length alone is not enough.
        assertThrows(IllegalArgumentException.class, () -> Aes.expandKey(new byte[15], 10));
        assertThrows(IllegalArgumentException.class, () -> Aes.decryptionKeys(new byte[24], 10));
    }

    /**
     * Multiplies two bytes in GF(2^8) by shift and add. For each set bit of b the current a is
     * xored in, then a is doubled and reduced by 0x11B when its top bit shifts out. For example,
     * times(0x80, 2) gives 0x100 ^ 0x11B = 0x1B.
     */
    private static int times(int a, int b) {
        int product = 0;
        for (; b != 0; b >>= 1) {
            if ((b & 1) != 0) {
                product ^= a;
            }
            a = (a << 1) ^ ((a & 0x80) != 0 ? 0x11B : 0);
        }
        return product;
    }

    /**
     * Computes InvMixColumns on one column word, with the high byte as row 0 and the 14, 11, 13, 9
     * circulant, so the expected decryption keys come from the test's own arithmetic.
     */
    private static int invMixColumn(int word) {
        int[] a = {word >>> 24, word >>> 16 & 0xFF, word >>> 8 & 0xFF, word & 0xFF};
        int result = 0;
        for (int row = 0; row < 4; row++) {
            int b = times(a[row], 14) ^ times(a[(row + 1) % 4], 11) ^ times(a[(row + 2) % 4], 13) ^ times(a[(row + 3) % 4], 9);
            result = result << 8 | b;
        }
        return result;
    }

    @Test
    public void splitToBitPairsTakesEachByteLowestBitsFirst() {
        // 0xE4 is 11 10 01 00 in binary, so reading from the lowest 2 bits up gives 0, 1, 2, 3.
        // 0x1B is 00 01 10 11, which gives 3, 2, 1, 0. The word's low byte therefore becomes
        // pairs[0] and its high byte pairs[3].
        byte[][] pairs = Aes.splitToBitPairs(0x1B0000E4);
        assertArrayEquals(new byte[] {0, 1, 2, 3}, pairs[0]);
        assertArrayEquals(new byte[] {0, 0, 0, 0}, pairs[1]);
        assertArrayEquals(new byte[] {3, 2, 1, 0}, pairs[3]);
    }
}
