// Stand-in for the host SDK's common monitor (not rebuilt): the event goes to logcat.
package app.wrapper.core.common_monitor;

import android.util.Log;

import org.json.JSONObject;

public class CommonMonitor {
    public static void log(String event, JSONObject params) {
        Log.d("CommonMonitor", event + " " + params);
    }
}
