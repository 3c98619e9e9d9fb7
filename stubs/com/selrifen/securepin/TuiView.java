package com.selrifen.securepin;

/**
 * Stand-in for the secure-PIN vendor's view, which its native library hands out: the type alone.
 */
public class TuiView {
}
