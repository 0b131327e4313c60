/*
 * Wraps each server reply as code, msg and optional typed data; code starts at -1, so a reply
 * lacking it never counts as success.
 */
package cn.symevia.android.humiraresearchtool.kotlin.api

class BaseResult<T> {

    /**
     * code : 200
     * msg : 成功
     * data : null
     */

    var code = -1
    var msg: String = ""
    var data: T? = null

    val isSuccess: Boolean
        get() = code == 200

    override fun toString(): String {
        return "BaseResult(" +
                "code=" + code +
                ", msg='" + msg + "')"
    }
}
