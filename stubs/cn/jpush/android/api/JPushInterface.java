// Plain stand-in for JPush's JPushInterface: the push servers are not here, so nothing is registered or sent.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    /**
     * Ignored here, whereas JPush turns on its debug logging.
     */
    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }
}
