package cn.symevia.android.talkmed.kotlin.api

import android.os.Handler
import android.os.Looper
import android.text.TextUtils

import cn.symevia.android.humiraresearchtool.event.MsgEvent
import cn.symevia.android.humiraresearchtool.kotlin.api.BaseResult

import org.greenrobot.eventbus.EventBus

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Turns every Retrofit outcome into one BaseResult and runs block on it exactly once, always on
 * the main thread. A body is used as it is; a missing body or an HTTP error becomes code = HTTP
 * code and msg = the HTTP message; a network failure becomes code -1.
 */
class ApiCallBack<T>(private val block: BaseResult<T>.() -> Unit) : Callback<BaseResult<T>> {

    companion object {
        /**
         * 登录失效: the server answers 401 (as the body's code or as the HTTP status) when the
         * token is missing or expired. A MsgEvent is then posted, and MainActivity logs out.
         */
        const val TOKEN_INVALID = 401
    }

    override fun onResponse(call: Call<BaseResult<T>>, response: Response<BaseResult<T>>) {
        var result = response.body()
        if (result == null) {
            result = BaseResult()
            result.code = response.code()
            result.msg = if (!TextUtils.isEmpty(response.message())) response.message()
            else if (response.isSuccessful) "服务器未返回数据（HTTP ${response.code()}）"
            else "请求失败（HTTP ${response.code()}）"
        }
        deliver(result)
    }

    override fun onFailure(call: Call<BaseResult<T>>, t: Throwable) {
        val result = BaseResult<T>()
        result.code = -1
        result.msg = t.message ?: "网络错误"
        deliver(result)
    }

    // Retrofit calls back on the main thread on a device, but on OkHttp's thread elsewhere, so
    // the result is always posted to the main looper.
    private fun deliver(result: BaseResult<T>) {
        Handler(Looper.getMainLooper()).post {
            result.block()
            if (result.code == TOKEN_INVALID) {
                EventBus.getDefault().post(MsgEvent(result.msg))
            }
        }
    }
}
