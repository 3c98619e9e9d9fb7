/*
 * A plain mutable holder of two chars and five ints, with no methods.
 */
package com.s.l;

public class Frame {
    public int index;
    public char prevChar;
    public char currentChar;
    public int length;
    public int mark;
    public int position;
    public int count;
}
