// Stand-in for the host SDK's API client factory (not rebuilt): hands on to the network library
// stand-in in g.wrapper.baselib.ttnet.
package com.bytedance.ttgame.framework.module.network;

import g.wrapper.baselib.ttnet.hc;

public class Retrofit {
    private final String baseUrl;

    public Retrofit(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public <T> T create(Class<T> api) {
        return hc.a(baseUrl, api);
    }
}
