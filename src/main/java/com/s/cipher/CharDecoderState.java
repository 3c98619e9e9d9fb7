package com.s.cipher;

/**
 * Mutable pair with public fields that callers read and write directly.
 */
public class CharDecoderState {
    public int key;
    public int index;
}
