// Stand-in for the host SDK's network service (not rebuilt): it builds API clients for a server.
package com.bytedance.ttgame.framework.module.network;

public interface IRetrofitService {
    Retrofit createNewRetrofit(String baseUrl);
}
