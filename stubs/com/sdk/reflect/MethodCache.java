package com.sdk.reflect;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the bundled SDK's name resolver, which looks classes up in a hidden table. By the
 * owner's rule no hidden name is decoded here: every lookup refuses, and the cache stays a plain map.
 */
public final class MethodCache {
    public static final Map<Integer, Object> methods = new HashMap<>();

    public static Object loadClass(int length, char key, int offset) {
        throw new UnsupportedOperationException("hidden names are not decoded here");
    }
}
