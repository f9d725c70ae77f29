// Stand-in for the host SDK's service registry (not rebuilt): the host registers its services
// here and a module looks them up by type.
package com.bytedance.ttgame.framework.module.spi;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ModuleManager {
    public static final ModuleManager INSTANCE = new ModuleManager();

    private final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    private ModuleManager() {
    }

    public <T> void registerService(Class<T> type, T service) {
        services.put(type, service);
    }

    public <T> T getService(Class<T> type) {
        return type.cast(services.get(type));
    }
}
