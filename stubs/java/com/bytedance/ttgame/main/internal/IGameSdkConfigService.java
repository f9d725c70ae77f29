// Stand-in for the host SDK's game config service (not rebuilt): called members only.
package com.bytedance.ttgame.main.internal;

public interface IGameSdkConfigService {
    String getUniqueId();
}
