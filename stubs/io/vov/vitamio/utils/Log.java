// Stand-in for Vitamio's Log (not served): formats its message and hands it to android.util.Log.
package io.vov.vitamio.utils;

public class Log {
    private static final String TAG = "Vitamio";

    public static void i(String msg, Object... args) {
        android.util.Log.i(TAG, args.length == 0 ? msg : String.format(msg, args));
    }

    public static void d(String msg, Object... args) {
        android.util.Log.d(TAG, args.length == 0 ? msg : String.format(msg, args));
    }
}
