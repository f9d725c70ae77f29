/*
 * Sends each emoticon log message to two monitoring channels under the "game_debug_monitor" event,
 * then mirrors it to Android Logcat. report builds a JSON object with the message and, when given,
 * the exception's string form. error, debug and info all call report first, so monitoring gets
 * every message even when debugLog is off. debug and info write to Logcat only when
 * EmoticonUtils.debugLog is true.
 */
package app.optional.emoticon;

import android.util.Log;

import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.main.internal.sdkmonitor.ISdkMonitorLogService;

import app.wrapper.core.common_monitor.CommonMonitor;

import org.json.JSONObject;

public class EmoticonLogger {
    public static void report(String message, Throwable e) {
        JSONObject reportParams = new JSONObject();
        try {
            reportParams.put("EmoticonLogger", message);
            if (e != null) {
                reportParams.put("exception", e.toString());
            }
        } catch (Throwable ex) {
        }

        CommonMonitor.log("game_debug_monitor", reportParams);
        ISdkMonitorLogService service = ModuleManager.INSTANCE.getService(ISdkMonitorLogService.class);
        service.monitorCommonLog("game_debug_monitor", reportParams);
    }

    public static void error(String message) {
        report(message, null);
        Log.e("EmoticonLogger", message);
    }

    public static void debug(String message) {
        report(message, null);
        if (!EmoticonUtils.debugLog) {
            return;
        }
        Log.d("EmoticonLogger", message);
    }

    public static void info(String message) {
        report(message, null);
        if (!EmoticonUtils.debugLog) {
            return;
        }
        Log.i("EmoticonLogger", message);
    }
}
