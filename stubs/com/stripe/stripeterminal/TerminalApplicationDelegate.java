package com.stripe.stripeterminal;

import android.app.Application;

/**
 * Stand-in for the card-reader SDK's lifecycle hook: the stand-in Terminal needs no lifecycle, so
 * this does nothing.
 */
public final class TerminalApplicationDelegate {
    public static void onCreate(Application application) {
    }
}
