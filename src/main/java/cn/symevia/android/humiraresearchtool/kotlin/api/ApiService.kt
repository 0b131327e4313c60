/*
 * Declares the server endpoints as Retrofit calls, each returning a Call whose JSON body Gson
 * decodes into a BaseResult wrapping the typed payload. GET endpoints pass arguments as query
 * parameters, form POSTs pass them as url-encoded fields, and the photo upload sends multipart
 * parts. ApiHelper's interceptor adds the platform value and the token header to all of them.
 */
package cn.symevia.android.humiraresearchtool.kotlin.api

import cn.symevia.android.humiraresearchtool.bean.CategoryBean
import cn.symevia.android.humiraresearchtool.bean.DepartBean
import cn.symevia.android.humiraresearchtool.bean.LoginBean
import cn.symevia.android.humiraresearchtool.bean.PatientLogBean
import cn.symevia.android.humiraresearchtool.bean.QuestionBean
import cn.symevia.android.humiraresearchtool.bean.SaveSurveyBean
import cn.symevia.android.humiraresearchtool.bean.SetModuleBean
import cn.symevia.android.humiraresearchtool.bean.UploadBean
import cn.symevia.android.humiraresearchtool.bean.VcCodeBean

import java.util.HashMap

import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PartMap
import retrofit2.http.Query

interface ApiService {

    @GET("api/sms/send")
    fun getCode(@Query("mobile") mobile: String): Call<BaseResult<VcCodeBean>>

    @GET("api/user/logout")
    fun outLogin(): Call<BaseResult<Any>>

    /**
     * A leading slash makes Retrofit resolve this path from the host root, dropping any path
     * segment in the base URL, whereas paths like api/sms/send are appended to it.
     */
    @GET("/api/hospital/rank")
    fun getHospitalList(): Call<BaseResult<DepartBean>>

    @GET("api/survey/category")
    fun getCategory( @Query("patient_id") patient_id: String): Call<BaseResult<CategoryBean>>

    @GET("/api/module/set")
    fun setModule(): Call<BaseResult<SetModuleBean>>

    //post 方式 参数传递 有的服务器可以用@Body 直接传
    @POST("api/user/login")
    @FormUrlEncoded
    fun login(
            @Field("mobile") mobile: String,
            @Field("code") code: String
    ): Call<BaseResult<LoginBean>>

    //post 方式 参数传递 有的服务器可以用@Body 直接传
    @POST("api/user/register")
    @FormUrlEncoded
    fun register(
            @Field("mobile") mobile: String,
            @Field("code") code: String,
            @Field("name") name: String,
            @Field("hospital") hospital: String,
            @Field("department") department: String
    ): Call<BaseResult<LoginBean>>


    /**
     * The patient_id argument is sent under the query name last_id, alongside is_finish for the
     * status filter.
     */
    @GET("/api/patient/list")
    fun getPatientLog(
            @Query("is_finish") status: String,
            @Query("last_id") patient_id: String,
            @Query("search") search: String): Call<BaseResult<PatientLogBean>>

    @GET("api/survey/list")
    fun getSurveyList( @Query("patient_id") patient_id: String): Call<BaseResult<QuestionBean>>

    @POST("/api/survey/save")
    @FormUrlEncoded
    fun saveSurvey(
            @Field("is_commit") is_commit: Int,
            @Field("patient_id") patient_id: String,
            @Field("survey_data") survey_data: String): Call<BaseResult<SaveSurveyBean>>


    /**
     * Each map key becomes a part name and each RequestBody its content; because this body is not
     * form-encoded, the interceptor adds platform as a URL query parameter rather than a field.
     */
    @Multipart
    @POST("api/upload/images")
    fun uploadPhoto(@PartMap map: HashMap<String, RequestBody>): Call<BaseResult<UploadBean>>

}
