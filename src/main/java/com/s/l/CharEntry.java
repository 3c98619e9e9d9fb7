package com.s.l;

/**
 * Plain mutable record of an int offset and a char.
 */
public class CharEntry {
    public int offset;
    public char symbol;
}
