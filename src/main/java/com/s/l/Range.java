package com.s.l;

/**
 * Mutable bounds holder. Nothing here enforces that start is at most end.
 */
public class Range {
    public int start;
    public int end;
}
