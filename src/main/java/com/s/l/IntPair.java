package com.s.l;

/**
 * Mutable pair with public fields that callers read and write directly.
 */
public class IntPair {
    public int first;
    public int second;
}
