/*
 * Builds the AES S-box, inverse S-box, four decryption T tables and round constants once in the
 * static block, then uses them to derive round keys for 16-byte keys. expandKey produces the
 * forward schedule. decryptionKeys runs it and passes the result to invertKeySchedule to get the
 * keys for decryption. splitToBitPairs shares none of this state.
 */
package com.s.l;

public class Aes {
    /**
     * Each Tn entry packs the inverse MixColumns column for INV_SBOX[x]; T1, T2 and T3 are T0
     * rotated right by 8, 16 and 24 bits.
     */
    static final int[] T0;
    static final int[] T1;
    static final int[] T2;
    static final int[] T3;
    static final byte[] SBOX;
    static final byte[] INV_SBOX;
    static final int[] RCON;

    static {
        SBOX = new byte[256];
        INV_SBOX = new byte[256];
        T0 = new int[256];
        T1 = new int[256];
        T2 = new int[256];
        T3 = new int[256];
        RCON = new int[10];
        computeSbox();
        for (int i = 0; i < 256; ++i) {
            final int s = Aes.SBOX[i] & 0xFF;
            Aes.INV_SBOX[s] = (byte)i;
            // s2, s3 and s4 are 2i, 4i and 8i in GF(2^8), each reduced by XOR with 0x11B when the
            // shift passes 255.
            int s2 = i << 1;
            if (s2 >= 256) {
                s2 ^= 0x11B;
            }
            int s3 = s2 << 1;
            if (s3 >= 256) {
                s3 ^= 0x11B;
            }
            int s4 = s3 << 1;
            if (s4 >= 256) {
                s4 ^= 0x11B;
            }
            final int s5 = s4 ^ i;
            // With s5 = 9i the bytes, top first, are 14i, 9i, 13i and 11i; storing them at SBOX[i]
            // makes T0[x] the inverse MixColumns of INV_SBOX[x].
            final int t = (s2 ^ (s3 ^ s4)) << 24 | (s5 << 16 | (s5 ^ s3) << 8 | (s5 ^ s2));
            Aes.T0[s] = t;
            Aes.T1[s] = t >>> 8 | t << 24;
            Aes.T2[s] = t >>> 16 | t << 16;
            Aes.T3[s] = t << 8 | t >>> 24;
        }
        initRcon(283);
    }

    /**
     * Accepts only 16-byte keys and returns (rounds + 1) * 4 big-endian words, 44 for rounds = 10.
     * The words at i = 4, 8, ... use RCON[0] to RCON[rounds - 1], so rounds must not exceed 10.
     */
    static int[] expandKey(final byte[] key, final int rounds) throws IllegalArgumentException {
        if (key.length != 16) {
            throw new IllegalArgumentException();
        }
        final int k = (rounds + 1) * 4;
        final int[] schedule = new int[k];
        int next = 0;
        for (int i = 0; i < 4; ++i) {
            schedule[i] = ((key[next] << 24) | ((key[next + 1] & 0xFF) << 16) | ((key[next + 2] & 0xFF) << 8) | (key[next + 3] & 0xFF));
            next += 4;
        }
        int i = 4;
        int temp = 0;
        int r = 0;
        while (i < k) {
            int value = schedule[i - 1];
            if (temp == 0) {
                temp = 4;
                // rotate the word by one byte, substitute each byte and add the round constant
                int t = Aes.SBOX[value >>> 16 & 0xFF] << 24 | (Aes.SBOX[value >>> 8 & 0xFF] & 0xFF) << 16 | (Aes.SBOX[value & 0xFF] & 0xFF) << 8;
                value = (t | (Aes.SBOX[value >>> 24] & 0xFF)) ^ Aes.RCON[r++];
            }
            schedule[i] = schedule[i - 4] ^ value;
            ++i;
            --temp;
        }
        return schedule;
    }

    static int[] decryptionKeys(byte[] master, final int rounds) throws IllegalArgumentException {
        final int[] schedule = expandKey(master, rounds);
        return invertKeySchedule(master, schedule, rounds);
    }

    /**
     * Reverses the round key order; the first and last keys are copied as they are and each middle
     * key goes through inverse MixColumns.
     */
    private static int[] invertKeySchedule(final byte[] key, final int[] schedule, final int rounds) throws IllegalArgumentException {
        if (key.length != 16) {
            throw new IllegalArgumentException();
        }
        final int[] invSchedule = new int[(rounds + 1) * 4];
        int head = 0;
        int index = rounds * 4;
        invSchedule[head] = schedule[index];
        invSchedule[head + 1] = schedule[index + 1];
        invSchedule[head + 2] = schedule[index + 2];
        invSchedule[head + 3] = schedule[index + 3];
        head += 4;
        index -= 4;
        for (int i = 1; i < rounds; ++i) {
            int encV = schedule[index];
            // T0[SBOX[b]] equals the inverse MixColumns of b itself, so the four lookups cancel
            // the substitution and only mix the word.
            invSchedule[head] = Aes.T0[Aes.SBOX[encV >>> 24] & 0xFF] ^ Aes.T1[Aes.SBOX[encV >>> 16 & 0xFF] & 0xFF] ^ Aes.T2[Aes.SBOX[encV >>> 8 & 0xFF] & 0xFF] ^ Aes.T3[Aes.SBOX[encV & 0xFF] & 0xFF];
            encV = schedule[index + 1];
            invSchedule[head + 1] = Aes.T0[Aes.SBOX[encV >>> 24] & 0xFF] ^ Aes.T1[Aes.SBOX[encV >>> 16 & 0xFF] & 0xFF] ^ Aes.T2[Aes.SBOX[encV >>> 8 & 0xFF] & 0xFF] ^ Aes.T3[Aes.SBOX[encV & 0xFF] & 0xFF];
            encV = schedule[index + 2];
            invSchedule[head + 2] = Aes.T0[Aes.SBOX[encV >>> 24] & 0xFF] ^ Aes.T1[Aes.SBOX[encV >>> 16 & 0xFF] & 0xFF] ^ Aes.T2[Aes.SBOX[encV >>> 8 & 0xFF] & 0xFF] ^ Aes.T3[Aes.SBOX[encV & 0xFF] & 0xFF];
            encV = schedule[index + 3];
            invSchedule[head + 3] = Aes.T0[Aes.SBOX[encV >>> 24] & 0xFF] ^ Aes.T1[Aes.SBOX[encV >>> 16 & 0xFF] & 0xFF] ^ Aes.T2[Aes.SBOX[encV >>> 8 & 0xFF] & 0xFF] ^ Aes.T3[Aes.SBOX[encV & 0xFF] & 0xFF];
            head += 4;
            index -= 4;
        }
        invSchedule[head] = schedule[index];
        invSchedule[head + 1] = schedule[index + 1];
        invSchedule[head + 2] = schedule[index + 2];
        invSchedule[head + 3] = schedule[index + 3];
        return invSchedule;
    }

    // Splits each of the four bytes into four 2-bit fields, lowest bits first.
    public static byte[][] splitToBitPairs(int bytes) {
        final byte[][] bitPairs = new byte[4][];
        for (int i = 0; i < 4; ++i) {
            // For bytes = 0xE4 this gives bitPairs[0] = {0, 1, 2, 3} and zeros in the other three
            // rows.
            final int wordShift = bytes >>> i * 8;
            bitPairs[i] = new byte[] { (byte)(wordShift & 0x3), (byte)(wordShift >> 2 & 0x3), (byte)(wordShift >> 4 & 0x3), (byte)(wordShift >> 6 & 0x3) };
        }
        return bitPairs;
    }

    private static void computeSbox() {
        // p steps through the powers of 3 while q stays its inverse, so each pass sets SBOX[p] to
        // the affine transform of p's inverse.
        byte p = 1;
        byte q = 1;
        do {
            p ^= (byte)(p << 1 ^ (((p & 0x80) != 0x0) ? 27 : 0));

            q ^= (byte)(q << 1);
            q ^= (byte)(q << 2);
            q ^= (byte)(q << 4);
            q ^= (byte)((q & 0x80) != 0 ? 9 : 0);

            int xFormResult = (byte)(q ^ 0x63 ^ rotl8(q, 1) ^ rotl8(q, 2) ^ rotl8(q, 3) ^ rotl8(q, 4));
            Aes.SBOX[p & 0xFF] = (byte)xFormResult;
        } while ((p & 0xFF) != 0x1);
        // Zero has no inverse and is never reached by p, so its entry is set separately to 0x63.
        Aes.SBOX[0] = 99;
    }

    /**
     * Doubles in GF(2^8), reducing with 283 (0x11B) past 255: after 128 comes 256 ^ 283 = 27, so
     * RCON[8] is 27 << 24.
     */
    private static void initRcon(int irreduciblePoly) {
        Aes.RCON[0] = 16777216;
        int prevValue = 1;
        for (int i = 1; i < 10; ++i) {
            prevValue <<= 1;
            if (prevValue >= 256) {
                prevValue ^= irreduciblePoly;
            }
            Aes.RCON[i] = prevValue << 24;
        }
    }

    private static int rotl8(final byte value, final int shift) {
        final int b = value & 0xFF;
        return b >> 8 - shift | b << shift;
    }
}
