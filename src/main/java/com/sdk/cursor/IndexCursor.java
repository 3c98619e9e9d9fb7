package com.sdk.cursor;

/**
 * Mutable bounds holder. Nothing here enforces that index is at most length.
 */
public class IndexCursor {
    public int index;
    public int length;
}
