// Stand-in for the host SDK's module lifecycle (not rebuilt): the host calls onInit once it has
// loaded a module.
package com.bytedance.ttgame.framework.module.spi;

import sdk.base.ModuleContext;

public interface ModuleLifecycle {
    void onInit(ModuleContext context);
}
