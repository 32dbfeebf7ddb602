// Stand-in for media3's Assertions and Log, as far as the Java files call them.
package util;

import android.util.Log;

public final class Logger {
    public static void checkArgument(boolean expression) {
        if (!expression) throw new IllegalArgumentException();
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }
}
