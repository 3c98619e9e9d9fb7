package com.gardatia.model;

/**
 * The terminal's two-byte value, high byte then low.
 */
public class TagPair {
    public byte high;
    public byte low;
}
