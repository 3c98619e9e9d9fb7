package com.gardatia.model;

import java.util.Locale;

public final class KeyUtil {
    /** The AID config key for an AID's hex text: AIDs match without regard to case. */
    public static String toKey(String aidText) {
        return aidText.toUpperCase(Locale.ROOT);
    }
}
