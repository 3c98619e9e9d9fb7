package com.gardatia.cipher;

/**
 * Mutable position of a decoder pass, shared by reference so that updates are visible.
 */
public class burden {
    public int Build;
}
