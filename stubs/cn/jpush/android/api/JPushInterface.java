// Stand-in for the push SDK's JPushInterface, which no registry here serves.
// There is no push server: it only remembers that it was initialised, gives
// the empty registration id of an unregistered device and logs the alias.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
    private static final String TAG = "JPushInterface";
    private static boolean debugMode;
    private static boolean initialised;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        initialised = true;
        if (debugMode) {
            Log.d(TAG, "init");
        }
    }

    public static String getRegistrationID(Context context) {
        return "";
    }

    /**
     * This only logs; the real SDK registers the alias remotely.
     */
    public static void setAlias(Context context, int sequence, String alias) {
        Log.i(TAG, "setAlias sequence=" + sequence + " alias=" + alias + (initialised ? "" : " (not initialised)"));
    }
}
