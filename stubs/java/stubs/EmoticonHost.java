// Stand-in for the game's host SDK (not rebuilt): the services that it hands the emoticon module,
// registered in ModuleManager by install(). Monitor calls go to logcat.
package stubs;

import android.content.Context;
import android.util.Log;

import com.bytedance.ttgame.framework.module.network.IRetrofitService;
import com.bytedance.ttgame.framework.module.network.Retrofit;
import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.main.internal.IGameSdkConfigService;
import com.bytedance.ttgame.main.internal.IMainInternalService;
import com.bytedance.ttgame.main.internal.SdkConfig;
import com.bytedance.ttgame.main.internal.sdkmonitor.ISdkMonitorLogService;

import org.json.JSONObject;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class EmoticonHost implements IMainInternalService, IGameSdkConfigService, ISdkMonitorLogService,
        IRetrofitService {
    private static final Executor EXECUTOR = Executors.newCachedThreadPool();

    private final Context context;
    public String appId;
    public String uniqueId;
    public String language;
    public boolean debug;

    public EmoticonHost(Context context, String appId, String uniqueId, String language, boolean debug) {
        this.context = context;
        this.appId = appId;
        this.uniqueId = uniqueId;
        this.language = language;
        this.debug = debug;
    }

    public void install() {
        ModuleManager.INSTANCE.registerService(IMainInternalService.class, this);
        ModuleManager.INSTANCE.registerService(IGameSdkConfigService.class, this);
        ModuleManager.INSTANCE.registerService(ISdkMonitorLogService.class, this);
        ModuleManager.INSTANCE.registerService(IRetrofitService.class, this);
    }

    @Override
    public Executor getExecutor(int type) {
        return EXECUTOR;
    }

    @Override
    public boolean isDebug() {
        return debug;
    }

    @Override
    public String getCurrentLanguage() {
        return language;
    }

    @Override
    public Context getAppContext() {
        return context;
    }

    @Override
    public SdkConfig getSdkConfig() {
        SdkConfig config = new SdkConfig();
        config.appId = appId;
        return config;
    }

    @Override
    public String getUniqueId() {
        return uniqueId;
    }

    @Override
    public void monitorCommonLog(String event, JSONObject params) {
        Log.i("SdkMonitor", event + " " + params);
    }

    @Override
    public Retrofit createNewRetrofit(String baseUrl) {
        return new Retrofit(baseUrl);
    }
}
