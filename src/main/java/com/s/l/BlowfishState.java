package com.s.l;

/**
 * The shared cipher state: four S-boxes of 256 words each, read by AesBlock.transformWord.
 */
public class BlowfishState {
    public static final BlowfishState INSTANCE = new BlowfishState();

    public final int[][] sBoxes = new int[4][256];
}
