/*
 * Server and role ids that a game hands to IEmoticonService.config.
 */
package com.bytedance.ttgame.module.emoticon.api;

import androidx.annotation.Keep;

@Keep
public class EmoticonConfig {
    public String serverId;
    public String roleId;
}
