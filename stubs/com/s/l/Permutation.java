package com.s.l;

/**
 * Stand-in for the bundled SDK's key permutation, which expands a hidden table. By the owner's
 * rule no hidden table is decoded here: expand refuses. The two positions are a plain holder.
 */
public class Permutation {
    public int index;
    public int keyIndex;

    public static char[] expand(long key, char[] chars, int offset) {
        throw new UnsupportedOperationException("hidden names are not decoded here");
    }
}
