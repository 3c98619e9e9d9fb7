package com.s.l;

/**
 * Mutable int holder, shared by reference so that updates are visible.
 */
public class Slot {
    public int value;
}
