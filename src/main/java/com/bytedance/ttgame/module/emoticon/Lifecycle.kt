/*
 * Keeps the module context given at initialisation in a static field shared across the process.
 */
package com.bytedance.ttgame.module.emoticon

import com.bytedance.ttgame.framework.module.spi.ModuleLifecycle
import sdk.base.ModuleContext

class Lifecycle : ModuleLifecycle {

    companion object {

        /**
         * Null until onInit runs; each later onInit call replaces the stored context.
         */
        @JvmField
        var moduleContext: ModuleContext? = null
    }

    override fun onInit(subModuleContext: ModuleContext) {
        moduleContext = subModuleContext
    }

}
