package com.s.l;

/**
 * Plain mutable record of an index, a char and an int offset.
 */
public class CharCursor {
    public int index;
    public char current;
    public int offset;
}
