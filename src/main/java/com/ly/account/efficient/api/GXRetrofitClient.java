package com.ly.account.efficient.api;

import com.ly.account.efficient.util.SPUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit for one host type (GXApiConstants.getHost); the system property gx.api.host replaces
 * every host. The stored token travels as header "token" on every request.
 */
public class GXRetrofitClient {
    private final GXApiService service;

    public GXRetrofitClient(int type) {
        String host = System.getProperty("gx.api.host");
        if (host == null || host.isEmpty()) {
            host = GXApiConstantsKt.getHost(type);
        }
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .addInterceptor(chain -> {
                    Request.Builder request = chain.request().newBuilder();
                    String token = SPUtils.getInstance().getString("token", "");
                    if (!token.isEmpty()) {
                        request.header("token", token);
                    }
                    return chain.proceed(request.build());
                })
                .build();
        service = new Retrofit.Builder()
                .baseUrl(host)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(GXApiService.class);
    }

    public GXApiService getService() {
        return service;
    }
}
