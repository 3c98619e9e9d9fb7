package com.gardatia.cipher;

/**
 * Mutable position of a cipher pass, shared by reference so that updates are visible.
 */
public class CipherIndex {
    public int position;
}
