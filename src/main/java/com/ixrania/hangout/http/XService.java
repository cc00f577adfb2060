/*
 * Builds one shared Retrofit client and hands out cached API proxies made from it. Each request
 * passes RequestInterceptor first, then an interceptor that moves requests aimed at PAY_HOST onto
 * the scheme, host and port of the hangout.api system property when that parses as a URL, keeping
 * path and query. Timeouts are 15 seconds to connect and 30 to read, and the base URL comes from
 * Apis.getBaseUrl().
 */
package com.ixrania.hangout.http;

import com.alibaba.fastjson.support.retrofit.Retrofit2ConverterFactory;
import com.ixrania.hangout.api.Apis;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

public class XService {
    /**
     * The fixed LAN host that PayService.aliPay/wxPay name; the hangout.api setting replaces it too.
     */
    private static final String PAY_HOST = "192.168.0.200";
    private static XService instance;
    private final Retrofit retrofit;
    private final Map<Class<?>, Object> services = new HashMap<>();

    private XService() {
        // An unset property gives the empty string, which HttpUrl.parse turns into null, switching
        // the redirect off; the property is read only once, when the singleton is built.
        final HttpUrl api = HttpUrl.parse(System.getProperty("hangout.api", ""));
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new RequestInterceptor())
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        // Only the host is compared, so any scheme or port on PAY_HOST matches;
                        // other hosts pass through untouched.
                        if (api != null && PAY_HOST.equals(request.url().host())) {
                            request = request.newBuilder().url(request.url().newBuilder()
                                    .scheme(api.scheme()).host(api.host()).port(api.port()).build()).build();
                        }
                        return chain.proceed(request);
                    }
                })
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        retrofit = new Retrofit.Builder()
                .baseUrl(Apis.getBaseUrl())
                .client(client)
                .addConverterFactory(Retrofit2ConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    public static synchronized XService getInstance() {
        if (instance == null) {
            instance = new XService();
        }
        return instance;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T getService(Class<T> service) {
        // The method is synchronized so two threads cannot both create and store a proxy for one
        // interface; each interface gets a single proxy for the life of the singleton.
        Object s = services.get(service);
        if (s == null) {
            s = retrofit.create(service);
            services.put(service, s);
        }
        return (T) s;
    }
}
