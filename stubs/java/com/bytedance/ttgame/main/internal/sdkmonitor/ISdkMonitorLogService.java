// Stand-in for the host SDK's monitor log service (not rebuilt): called members only.
package com.bytedance.ttgame.main.internal.sdkmonitor;

import org.json.JSONObject;

public interface ISdkMonitorLogService {
    void monitorCommonLog(String event, JSONObject params);
}
