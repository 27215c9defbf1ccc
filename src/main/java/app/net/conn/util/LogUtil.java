/*
 * Static wrapper that writes every message to Android's log at info level.
 */
package app.net.conn.util;

import android.util.Log;

public class LogUtil {

    private LogUtil() {
    }

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }
}
