/*
 * A plain mutable record of two chars and two ints, with no methods.
 */
package com.s.l;

public class Entry {
    public char symbol;
    public int code;
    public char marker;
    public int weight;
}
