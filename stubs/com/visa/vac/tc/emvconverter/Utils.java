package com.visa.vac.tc.emvconverter;

import java.util.Locale;

/**
 * Stand-in for the EMV kernel library's converters, which no registry serves: only the members
 * that the app calls.
 */
public final class Utils {
    /** A short as four upper-case hex digits: (short) -8447 gives "DF01". */
    public static String shortToString(short value) {
        return String.format(Locale.ROOT, "%04X", value & 0xFFFF);
    }

    /** Drops one leading zero byte from hex text: "00AA" gives "AA". */
    public static String trimLeadingZero(String hex) {
        return hex.startsWith("00") ? hex.substring(2) : hex;
    }

    public static void arrayCopy(byte[] src, short srcOffset, byte[] dest, short destOffset, short length) {
        System.arraycopy(src, srcOffset, dest, destOffset, length);
    }
}
