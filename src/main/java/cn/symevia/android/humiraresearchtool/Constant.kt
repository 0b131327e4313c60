/*
 * Holds the API base URL, read from the api.url system property or a default, and page URLs built
 * from it once, when the object first loads.
 */
package cn.symevia.android.humiraresearchtool

object Constant {
    /**
     * API_URL
     */
    @JvmField
    var BASE_API_URL = System.getProperty("api.url") ?: "http://api.example/"



    /**
     * 服务协议
     */
    val SERVICE_AGREEMENT = BASE_API_URL + "agreement.html"
    /**
     * 图表页面
     */
    val ECHARTS = BASE_API_URL + "echarts.html"
    /**
     * 文章接口
     * 参数
     * URL_Article + id
     * */
    val ARTICLE = BASE_API_URL + "api/article?id="


    /**
     * 平台常量
     */
    const val PLATFORM = "android"

}
