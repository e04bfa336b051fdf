/*
 * Declares the Retrofit endpoints for the account-book backend: books, sign-in and auth, bills,
 * budgets, security settings, feedback, SMS and a today-in-history query. Every method is a
 * suspend function, so each call has to be made from a coroutine, and each path is relative to the
 * Retrofit base URL. All responses except the history query come wrapped in GXApiResult, whose
 * apiData() hands back the payload on code 200 and throws GXApiException otherwise. Credentials
 * travel in several ways: a token query parameter, a token header, or a header map built by the
 * caller.
 */
package com.ly.account.efficient.api

import com.ly.account.efficient.bean.CreateAccountTypeRequst
import com.ly.account.efficient.bean.DateBean
import com.ly.account.efficient.bean.GXAgreementEntry
import com.ly.account.efficient.bean.GXAllLocalBillCommitBean
import com.ly.account.efficient.bean.GXBillChartBean
import com.ly.account.efficient.bean.GXBillTimeBean
import com.ly.account.efficient.bean.GXBudgetBean
import com.ly.account.efficient.bean.GXCancelPasswordBean
import com.ly.account.efficient.bean.GXChangeNameBean
import com.ly.account.efficient.bean.GXCreateBudgetBean
import com.ly.account.efficient.bean.GXFeedbackBean
import com.ly.account.efficient.bean.GXHomeBillBean
import com.ly.account.efficient.bean.GXMobileOneClickAuthRequest
import com.ly.account.efficient.bean.GXQuerySecurityBean
import com.ly.account.efficient.bean.GXSearchBillBean
import com.ly.account.efficient.bean.GXSetPasswordBean
import com.ly.account.efficient.bean.GXSettingSecureBean
import com.ly.account.efficient.bean.GXSingleBillBean
import com.ly.account.efficient.bean.GXUpdateBean
import com.ly.account.efficient.bean.GXUpdateRequest
import com.ly.account.efficient.bean.GXUserBean
import com.ly.account.efficient.bean.GXWxAuthBindMobileRequest
import com.ly.account.efficient.bean.GXYearBill
import com.ly.account.efficient.bean.TodayHistoryBean
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.HeaderMap
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Stops Kotlin from emitting wildcard generics in the JVM signatures, so Retrofit sees the exact
 * map and body types declared below.
 */
@JvmSuppressWildcards
interface GXApiService {

    /**
     * The token goes in the query string here, while postLogoutAccount sends it as a header.
     */
    @GET("ntyyap/agmbrv/user/books/list.json")
    suspend fun getAccountTypeList(@Query("token") token: String): GXApiResult<MutableList<CreateAccountTypeRequst>>

    /**
     * The same type serves as the create body and as the list element returned by
     * getAccountTypeList.
     */
    @POST("ntyyap/agmbrv/user/books/create.json")
    suspend fun createAccountType(@Body body: CreateAccountTypeRequst): GXApiResult<Any>

    /**
     * booksType fills the path segment, so no body is sent.
     */
    @DELETE("ntyyap/agmbrv/user/books/delUserBooks/{booksType}.json")
    suspend fun deleteAccountType(@Path("booksType") booksType: Long): GXApiResult<Any>

    /**
     * Retrofit only accepts FieldMap under FormUrlEncoded; each map entry becomes one form field.
     */
    @FormUrlEncoded
    @POST("ntyyap/agmbrv/user/phoneLoginAccount.json")
    suspend fun login(@FieldMap params: Map<String?, Any?>?): GXApiResult<GXUserBean>


    /**
     * Headers come from the caller's map, and the auth request is serialized as the body.
     */
    @POST("ntyyap/agmbrv/userAuth/mobileOneClickAuth.json")
    suspend fun mobileOneClickAuth(
        @HeaderMap headers: MutableMap<String, Any>,
        @Body body: GXMobileOneClickAuthRequest
    ): GXApiResult<GXUserBean>

    /**
     * Sends the caller's header map along with form fields; FormUrlEncoded is what permits
     * FieldMap.
     */
    @FormUrlEncoded
    @POST("ntyyap/agmbrv/userAuth/wxAuth.json")
    suspend fun wxAuth(
        @HeaderMap headers: Map<String, Any>,
        @FieldMap params: Map<String, Any>
    ): GXApiResult<GXUserBean>

    /**
     * Uses the same header-map plus body shape as mobileOneClickAuth.
     */
    @POST("ntyyap/agmbrv/userAuth/wxAuthBindMobile.json")
    suspend fun wxAuthBindMobile(
        @HeaderMap headers: MutableMap<String, Any>,
        @Body body: GXWxAuthBindMobileRequest
    ): GXApiResult<GXUserBean>

    /**
     * Sends no body, so all inputs travel in the header map.
     */
    @POST("ntyyap/agmbrv/user/touristsRegisterOrGetInfo.json")
    suspend fun getToken(@HeaderMap headers: Map<String, Any>): GXApiResult<GXUserBean>


    @POST("ntyyap/agmbrv/user/outAccount.json")
    suspend fun outAccount(@HeaderMap headers: Map<String, Any>): GXApiResult<GXUserBean>

    /**
     * The token is sent as a header named token.
     */
    @POST("ntyyap/agmbrv/user/writeOff.json")
    suspend fun postLogoutAccount(@Header("token") token: String): GXApiResult<Any>

    /**
     * Takes no arguments.
     */
    @POST("ntyyap/agmbrv/protocol/config/getConfig.json")
    suspend fun getAgreementConfig(): GXApiResult<MutableList<GXAgreementEntry>>

    @POST("ntyyap/agmbrv/configInfo/list.json")
    suspend fun getUpdate(@Body body: GXUpdateRequest): GXApiResult<GXUpdateBean>

    /**
     * Sends the whole batch in a single request body.
     */
    @POST("ntyyap/agmbrv/user/accountBooks/batchCreate.json")
    suspend fun postAllLocalBill(@Body body: GXAllLocalBillCommitBean): GXApiResult<Any>

    /**
     * month and booksType are both appended as query parameters, and month is passed as a string
     * in whatever format the caller builds.
     */
    @GET("ntyyap/agmbrv/user/accountBooks/monthlyList.json")
    suspend fun getMonthBill(
        @Query("month") month: String,
        @Query("booksType") booksType: Int
    ): GXApiResult<GXHomeBillBean>

    /**
     * Shares its path and body type with putBillDetails. Only the HTTP method tells create and
     * update apart.
     */
    @POST("ntyyap/agmbrv/user/accountBooks.json")
    suspend fun saveSingleBill(@Body body: GXSingleBillBean): GXApiResult<Any>

    /**
     * id fills the path segment.
     */
    @DELETE("ntyyap/agmbrv/user/accountBooks/{id}.json")
    suspend fun deleteBill(@Path("id") id: Long): GXApiResult<Any>

    /**
     * Unlike saveSingleBill, this update returns a GXHomeBillBean payload.
     */
    @PUT("ntyyap/agmbrv/user/accountBooks.json")
    suspend fun putBillDetails(@Body body: GXSingleBillBean): GXApiResult<GXHomeBillBean>

    /**
     * year fills the path, and the Kotlin parameter posKey is sent under the query name booksType.
     */
    @GET("ntyyap/agmbrv/user/accountBooks/yearBillList/{year}.json")
    suspend fun getYearBill(
        @Path("year") year: Int,
        @Query("booksType") posKey: Int
    ): GXApiResult<GXYearBill>


    /**
     * With QueryMap every map entry becomes a query parameter, so the paging and filter keys are
     * whatever the caller puts in the map.
     */
    @GET("ntyyap/agmbrv/user/accountBooks/pageSearchList.json")
    suspend fun getSearchBill(@QueryMap params: MutableMap<String, Any>): GXApiResult<MutableList<GXSearchBillBean>>


   /**
    * The date range and filters come entirely from the caller's map.
    */
   @GET("ntyyap/agmbrv/user/accountBooks/queryDateList.json")
   suspend fun getBillTime(@QueryMap params: MutableMap<String, Any>): GXApiResult<GXBillTimeBean>

    /**
     * The map is read-only here, unlike the MutableMap taken by its neighbours.
     */
    @GET("ntyyap/agmbrv/user/accountBooks/page.json")
    suspend fun getBillDetails(@QueryMap params: Map<String, Any>): GXApiResult<MutableList<GXSingleBillBean>>

    /**
     * Each map entry is sent as a query parameter.
     */
    @GET("ntyyap/agmbrv/user/accountBooks/statistics.json")
    suspend fun getBillChart(@QueryMap params: MutableMap<String, Any>): GXApiResult<GXBillChartBean>

    /**
     * The payload type is DateBean rather than a list.
     */
    @GET("ntyyap/agmbrv/user/accountBooks/exportDataList.json")
    suspend fun exportDataList(@QueryMap params: MutableMap<String, Any>): GXApiResult<DateBean>


    /**
     * budget.json takes POST to create, GET by month and PUT to update. Only DELETE adds an id to
     * the path.
     */
    @POST("ntyyap/agmbrv/user/budget.json")
    suspend fun postCreateBudget(@Body body: GXCreateBudgetBean): GXApiResult<Any>

    /**
     * The month goes in the query parameter yearMonthPeriod.
     */
    @GET("ntyyap/agmbrv/user/budget.json")
    suspend fun getMonthBudget(@Query("yearMonthPeriod") yearMonth: String): GXApiResult<MutableList<GXBudgetBean>>

    @PUT("ntyyap/agmbrv/user/budget.json")
    suspend fun putBudget(@Body body: GXCreateBudgetBean): GXApiResult<Any>

    @DELETE("ntyyap/agmbrv/user/budget/{id}.json")
    suspend fun deleteBudget(@Path("id") id: Long): GXApiResult<Any>

    /**
     * The id fills the dailyBillId path segment.
     */
    @DELETE("ntyyap/agmbrv/user/accountBooks/delDailyBill/{dailyBillId}.json")
    suspend fun deleteDayBill(@Path("dailyBillId") id: Long): GXApiResult<Any>


    /**
     * The body is nullable in the signature, and the payload is a String.
     */
    @POST("ntyyap/agmbrv/feedback/add.json")
    suspend fun getFeedResult(@Body body: GXFeedbackBean?): GXApiResult<String>

    /**
     * Takes no arguments.
     */
    @GET("ntyyap/agmbrv/user/secureSetting/queryUserSecureSetting.json")
    suspend fun getQuerySecurity(): GXApiResult<GXQuerySecurityBean>

    @POST("ntyyap/agmbrv/user/secureSetting/settingPrivacyPassword.json")
    suspend fun setPassword(@Body body: GXSetPasswordBean): GXApiResult<Any>

    @PUT("ntyyap/agmbrv/user/secureSetting/cancelPrivacyPassword.json")
    suspend fun cancelPassword(@Body body: GXCancelPasswordBean): GXApiResult<Any>

    /**
     * Sends no body, unlike the set and cancel calls.
     */
    @PUT("ntyyap/agmbrv/user/secureSetting/resetPrivacyPassword.json")
    suspend fun resetPrivacyPassword(): GXApiResult<Any>

    @PUT("ntyyap/agmbrv/user/secureSetting/updateUserNickname.json")
    suspend fun putChangeName(@Body body: GXChangeNameBean): GXApiResult<Any>

    @POST("ntyyap/agmbrv/user/secureSetting/settingSecureMobile.json")
    suspend fun setPhone(@Body body: GXSettingSecureBean): GXApiResult<Any>

    /**
     * Retrofit requires Multipart for Part, so the caller must wrap the number in a RequestBody
     * first.
     */
    @Multipart
    @POST("ntyyap/agmbrv/user/sendAuthSms.json")
    suspend fun getSMS(@Part("phoneNumber") phoneNumber: RequestBody): GXApiResult<Any>

    /**
     * This is the only method whose response is not wrapped in GXApiResult, so apiData() and its
     * code check do not apply here.
     */
    @GET("todayhistory/query")
    suspend fun getTodayHistoryList(@QueryMap params: MutableMap<String, Any>): TodayHistoryBean
}
