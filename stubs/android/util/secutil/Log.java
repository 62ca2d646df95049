/* Stand-in for the vendor framework's android.util.secutil.Log: hands every line on to android.util.Log. */
package android.util.secutil;

public final class Log {
    private Log() {
    }

    public static int d(String tag, String msg) {
        return android.util.Log.d(tag, msg);
    }

    public static int i(String tag, String msg) {
        return android.util.Log.i(tag, msg);
    }

    public static int i(String tag, String msg, Throwable tr) {
        return android.util.Log.i(tag, msg, tr);
    }

    public static int w(String tag, String msg) {
        return android.util.Log.w(tag, msg);
    }

    public static int w(String tag, Throwable tr) {
        return android.util.Log.w(tag, tr);
    }

    public static int e(String tag, String msg) {
        return android.util.Log.e(tag, msg);
    }

    public static int e(String tag, String msg, Throwable tr) {
        return android.util.Log.e(tag, msg, tr);
    }

    /** The "sec" lines are the vendor's debug-build logging; here they are plain log lines. */
    public static int secD(String tag, String msg) {
        return android.util.Log.d(tag, msg);
    }

    public static int secE(String tag, String msg) {
        return android.util.Log.e(tag, msg);
    }
}
