/*
 * Declares the Retrofit HTTP endpoints. The older calls return RxJava Observables, and the suspend
 * calls take a full URL through @Url that overrides the base URL.
 */
package com.evrebex.maxhub.screensharesdk.common.net

import com.evrebex.maxhub.screensharesdk.common.bean.ClientToken
import com.evrebex.maxhub.screensharesdk.common.bean.LinkCodeInfo
import com.evrebex.maxhub.screensharesdk.common.bean.LocationData
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

interface ApiService {

    /**
     * With no leading slash, this path resolves against the base URL's own path.
     */
    @GET("ip/rest")
    fun getLocationCode(): Observable<LocationData>

    /**
     * A leading slash resolves against the host root and drops any path in the base URL.
     */
    @POST("/buz/strategy/ip")
    fun getReportUrl(@Body body: RequestBody): Observable<ResponseData<String>>

    //获取投屏码档位信息
    @GET("/api/user/linkCode/info")
    fun getLinkCodeInfo(@Query("linkCode") linkCode: String)
            : Observable<ResponseData<LinkCodeInfo>>

    /**
     * The Content-Type header is fixed to JSON for this body.
     */
    @POST("/bluetooth/connect")
    @Headers("Content-Type: application/json")
    fun notifyBluetoothConnect(@Body body: RequestBody): Observable<ResponseData<String>>

    /**
     * The form field grant_type defaults to client_credentials and is sent form-encoded, along
     * with the given Authorization header.
     */
    @FormUrlEncoded
    @POST
    suspend fun accessPinCodeToke(
        @Url url: String, //完整地址
        @Header("Authorization")
        authorization: String,
        @Field("grant_type")
        grantType: String = "client_credentials",
    ): ClientToken?

    @GET
    suspend fun getLinkCodeInfo(
        @Url url: String,
        @Header("Authorization")
        authorization: String?,
        @Query("linkCode") linkCode: String,
    ): ResponseData<String>?

}
