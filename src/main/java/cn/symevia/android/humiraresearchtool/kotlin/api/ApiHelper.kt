/*
 * Builds a single ApiService instance, held in api, when this object is first accessed.
 * createRetrofit assembles an OkHttp client with 30-second timeouts, connection retry, a
 * request-rewriting interceptor and a logging interceptor. It then wraps that client in Retrofit
 * with a Gson converter for the configured base URL. Each outgoing request passes through
 * CommonInterceptor, which adds a platform value and an X-USER-TOKEN header read from shared
 * preferences at call time.
 */
package cn.symevia.android.humiraresearchtool.kotlin.api

import cn.symevia.android.humiraresearchtool.Constant
import cn.symevia.android.humiraresearchtool.utils.SharePreferenceUtils

import java.util.concurrent.TimeUnit

import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiHelper {

    /**
     * Applies the base URL, client and converter to a Retrofit builder and keeps the built
     * instance; it holds no other state.
     */
    class RetrofitBuild(url: String, client: OkHttpClient, gsonFactory: GsonConverterFactory) {
        val retrofit: Retrofit

        init {
            val builder = Retrofit.Builder()
            builder.baseUrl(url)
            builder.client(client)
            builder.addConverterFactory(gsonFactory)
            this.retrofit = builder.build()
        }
    }

    class CommonInterceptor : Interceptor {

        /**
         * Form-encoded POSTs have their body rebuilt to carry platform; every other request,
         * including GETs and multipart uploads, takes the query-string path instead.
         */
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            // Scheme and host are set to the values they already have, so the builder starts as an
            // unchanged copy of the URL.
            val builder = request.url.newBuilder()
                    .scheme(request.url.scheme)
                    .host(request.url.host)
            if (request.body is FormBody) {
                return chain.proceed(postRequest(builder, request))
            } else {
                return chain.proceed(getRequest(builder, request))
            }
        }

        /**
         * GET请求拦截器,在每一条地址末尾加上拼接上相应参数,这里我增加了(platform),
         */
        private fun getRequest(httpurlBuild: HttpUrl.Builder, oldRequest: Request): Request {
            // The original method and body are passed through unchanged, so a multipart upload
            // keeps its parts and only gains the query parameter.
            val oldMethod = oldRequest.method
            val body = oldRequest.body
            httpurlBuild.addEncodedQueryParameter("platform", Constant.PLATFORM)
            // The token is read on every request, so one saved after login applies to later calls
            // without rebuilding the client; addHeader appends rather than replaces any existing
            // X-USER-TOKEN.
            val token = SharePreferenceUtils.get("accessToken", "").toString()

            return oldRequest.newBuilder()
                    .method(oldMethod, body)
                    .addHeader("X-USER-TOKEN",token)
                    .url(httpurlBuild.build())
                    .build()
        }

        /**
         * POST请求: 复制原 FormBody 的键值对并追加 platform, 同时加上 token 请求头
         */
        private fun postRequest(httpurlBuild: HttpUrl.Builder, oldRequest: Request): Request {
            val newFormBody = FormBody.Builder()
            // The cast holds because intercept only routes here when the body is a FormBody.
            val oldFormBody = oldRequest.body as FormBody

            //将旧 FormBody 的键值对加入到新 FormBody 中
            for (i in 0 until oldFormBody.size) {
                // Encoded names and values are copied as they are, so already-encoded text such as
                // %25 is not encoded a second time.
                newFormBody.addEncoded(oldFormBody.encodedName(i), oldFormBody.encodedValue(i))
            }
            // Platform goes after the original fields, so a body of mobile and code ends up as
            // mobile=…&code=…&platform=….
            newFormBody.addEncoded("platform", Constant.PLATFORM)
            val token = SharePreferenceUtils.get("accessToken", "").toString()
            return oldRequest.newBuilder()
                    .addHeader("X-USER-TOKEN",token)
                    .method(oldRequest.method, newFormBody.build())
                    .url(httpurlBuild.build())
                    .build()
        }
    }

    //getRequest末尾拼接上相应属性值，postRequest请求addEncoded相应属性值。可以看到getRequest拼接实际的url地址，拼接的方式也提供了两种
    //addEncodedQueryParameter和addQueryParameter,postRequest获取之前post请求的键值对,再重新拼接。最后得到一个新的request返回!

    @JvmField
    val api: ApiService

    init {
        api = getService(Constant.BASE_API_URL, ApiService::class.java)
    }

    private fun <T> getService(url: String, service: Class<T>): T {
        return createRetrofit(url).create(service)
    }

    private fun createRetrofit(url: String): Retrofit {

        // Connect, read and write each time out after 30 seconds, and retryOnConnectionFailure
        // lets OkHttp retry after certain connection problems.
        val builder = OkHttpClient.Builder()
        builder.connectTimeout(30, TimeUnit.SECONDS)
        builder.readTimeout(30, TimeUnit.SECONDS)
        builder.writeTimeout(30, TimeUnit.SECONDS)
        builder.retryOnConnectionFailure(true)
        // Added before the logging interceptor, so the logger sees the rewritten request with
        // platform and token.
        builder.addInterceptor(CommonInterceptor())
        val logging = HttpLoggingInterceptor()
        //BODY 返回所有完整的请求
        //HEADERS 返回基础URL(请求方法,URL,段大小)和请求头
        //BASIC 返回基础URL(请求方法,URL,段大小)
        //NONE 不使用
        logging.setLevel(HttpLoggingInterceptor.Level.NONE)
        // At Level.NONE this interceptor logs nothing; raise the level set above to see traffic.
        builder.addInterceptor(logging)
        val client = builder.build()
        val gsonFactory = GsonConverterFactory.create()
        val retrofitBuild = RetrofitBuild(url, client, gsonFactory)
        return retrofitBuild.retrofit

    }


}
