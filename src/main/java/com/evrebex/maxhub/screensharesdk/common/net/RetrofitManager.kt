/*
 * Builds Retrofit instances and ApiService proxies over OkHttp. getService and getService_2 build
 * an http base URL from a host and port and pass it to getRetrofit. getServer always uses BASE_URL
 * with FastJson conversion. Each default client comes from getOkHttpClient, which reads the cache
 * directory from the ScreenShare singleton's context, so that context must be set before any of
 * these are called.
 */
package com.evrebex.maxhub.screensharesdk.common.net

import retrofit.fastjson.FastJsonConverterFactory
import com.evrebex.maxhub.screensharesdk.ScreenShare
import com.evrebex.maxhub.screensharesdk.common.utils.NetworkAvailableUtil
import com.evrebex.maxhub.screensharesdk.common.utils.RLog
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.io.File
import java.util.concurrent.TimeUnit

object RetrofitManager {

    //初始化配置
    @JvmStatic
    fun getRetrofit(baseUrl: String?, client: OkHttpClient = getOkHttpClient()): Retrofit {
        // A null baseUrl falls back to BASE_URL. Converters are tried in the order added, so the scalars
        // factory is asked before Gson.
        return Retrofit.Builder()
            .baseUrl(baseUrl ?: UrlConstant.BASE_URL)
            .client(client)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(ScalarsConverterFactory.create())
            //使用Gson的转换器
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    /**
     * The default client is built anew on each call that doesn't pass one.
     */
    @JvmStatic
    fun getServer(client: OkHttpClient = getOkHttpClient()): ApiService {
        // Always targets BASE_URL; the scalars converter is asked before FastJson.
        return Retrofit.Builder()
            .baseUrl(UrlConstant.BASE_URL)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(FastJsonConverterFactory.create())
            .client(client)
            .build().create(ApiService::class.java)

    }

    //定义一个OkhttpClient
    @JvmStatic
    private fun getOkHttpClient(): OkHttpClient {
        //定义一个拦截器
        val interceptor = HttpLoggingInterceptor().apply {
            // BODY logs request and response lines, headers and bodies.
            level = HttpLoggingInterceptor.Level.BODY
        }

        //缓存
        val cacheFile = File(ScreenShare.getInstance().context.cacheDir, "cache")
        // The cache is capped at 1024 * 1024 * 50 = 52,428,800 bytes (50 MiB).
        val cache = Cache(cacheFile, 1024 * 1024 * 50)
        // The client gets 60-second connect, read and write timeouts.
        return OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build()
    }

    //公共参数
    @JvmStatic
    private fun addQueryParameterInterceptor(): Interceptor {
        return Interceptor { chain ->
            val originalRequest = chain.request()
            val request: Request
            val modifiedUrl = originalRequest.url.newBuilder()
                .build()
            request = originalRequest.newBuilder().url(modifiedUrl).build()
            // proceed passes the request to the next interceptor or the network and returns its
            // response.
            chain.proceed(request)
        }
    }

    //Header 添加
    @JvmStatic
    private fun addHeaderInterceptor(): Interceptor {
        return Interceptor { chain ->
            val original = chain.request()
            val body = original.body
            val requestBuilder: Request.Builder = original.newBuilder()
                .method(original.method, body)
            val requestN = requestBuilder.build()
            chain.proceed(requestN)
        }
    }

    //缓存
    @JvmStatic
    private fun addCacheInterceptor(): Interceptor {
        return Interceptor { chain ->
            var request = chain.request()
            // With no network, FORCE_CACHE makes OkHttp answer only from its cache.
            if (!NetworkAvailableUtil.isNetworkAvailableBySync(ScreenShare.getInstance().context)) {
                request = request.newBuilder()
                    .cacheControl(CacheControl.FORCE_CACHE)
                    .build()
            }
            val response = chain.proceed(request)
            // Network availability is checked again after the call returns, because it may have
            // changed during the request.
            if (NetworkAvailableUtil.isNetworkAvailableBySync(ScreenShare.getInstance().context)) {
                val maxAge = 0
                response.newBuilder()
                    .header("Cache-Control", "public, max-age=$maxAge")
                    .message("Retrofit")
                    .build()
            } else {
                // 60 * 60 * 24 * 28 = 2,419,200 seconds, or 28 days.
                val maxAge = 60 * 60 * 24 * 28 //设置缓存的超时时间为4周  单位为秒
                response.newBuilder()
                    .header(
                        "Cache-Control",
                        "public, only-if-cached, max-stale=$maxAge"
                    )
                    .message("nyn")
                    .build()
            }
            response
        }
    }

    @JvmStatic
    fun getService(ip: String, port: Int): ApiService {
        val httpUrl = HttpUrl.Builder().host(ip).port(port)
            .scheme("http").build().toString()
        RLog.e("tag", "httpUrl:$httpUrl")
        return getRetrofit(httpUrl).create(ApiService::class.java)
    }

    @JvmStatic
    inline fun <reified T : Any> getService_2(ip: String, port: Int): T {
        val httpUrl = HttpUrl.Builder().host(ip).port(port)
            .scheme("http").build().toString()
        RLog.e("tag", "httpUrl:$httpUrl")
        return getRetrofit(httpUrl).create(T::class.java)
    }
}
