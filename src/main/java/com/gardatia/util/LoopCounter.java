/*
 * Holds one public mutable int, index, with no logic of its own.
 */
package com.gardatia.util;

public class LoopCounter {
    public int index;
}
