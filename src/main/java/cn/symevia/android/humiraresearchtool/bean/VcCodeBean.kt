/*
 * Pairs an Int code with the mobile number string.
 */
package cn.symevia.android.humiraresearchtool.bean

data class VcCodeBean(
    /**验证码*/
    val code: Int,
    val mobile: String
)
