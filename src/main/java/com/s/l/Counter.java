package com.s.l;

/**
 * Mutable int holder, so a shared instance carries updates between users.
 */
public class Counter {
    public int value;
}
