// Stand-in for the host SDK's main internal service (not rebuilt): called members only.
package com.bytedance.ttgame.main.internal;

import android.content.Context;

import java.util.concurrent.Executor;

public interface IMainInternalService {
    Executor getExecutor(int type);

    boolean isDebug();

    String getCurrentLanguage();

    Context getAppContext();

    SdkConfig getSdkConfig();
}
