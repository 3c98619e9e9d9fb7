/*
 * Holds one public mutable int, index; nothing else is declared here.
 */
package com.shield.state;

public class LoopCounter {
    public int index;
}
