package securepin_;

/**
 * Stand-in for the secure-PIN vendor's native loader. That native library can't be had here, so
 * loading does nothing and TuiActivity's native methods can't run.
 */
public final class Loader {
    public static void l(int id) {
    }
}
