package com.gardatia.codec;

/**
 * Mutable position of a decoder, shared by reference so that updates are visible.
 */
public class DecoderState {
    public int index;
}
