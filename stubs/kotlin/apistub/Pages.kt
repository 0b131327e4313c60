// Stand-in for the app's API server: the web pages the app opens in its WebView (service agreement,
// articles from resource apistub/pages.json, and the data-analysis page computed from stored data).
package apistub

import com.google.gson.JsonObject
import com.google.gson.JsonParser

/** Figures for echarts.html, computed by ApiServer from its stored patients at request time. */
internal class Stats(
    val total: Int,
    val finished: Int,
    val byGender: List<Pair<String, Int>>,
    val byHospital: List<Pair<String, Int>>
)

internal class Pages(private val root: JsonObject) {

    fun agreement(): String = textPage(root.getAsJsonObject("agreement"))

    /** The article page for [id], or null when pages.json has none. */
    fun article(id: String): String? {
        val page = root.getAsJsonObject("articles")?.getAsJsonObject(id) ?: return null
        return textPage(page)
    }

    fun notFound(): String =
        page("页面不存在", "<h1>页面不存在</h1><p>您访问的页面不存在或已被删除。</p>")

    fun echarts(s: Stats): String {
        val sb = StringBuilder("<h1>数据分析</h1>")
        sb.append("<h2>调研进度</h2>")
        sb.append(table("项目", listOf("患者总数" to s.total, "已完成调研" to s.finished, "未完成调研" to s.total - s.finished), s.total))
        sb.append("<h2>性别分布</h2>")
        sb.append(table("性别", s.byGender, s.total))
        sb.append("<h2>各医院患者数</h2>")
        sb.append(table("医院", s.byHospital, s.total))
        return page("数据分析", sb.toString())
    }

    /** A table with one row per item: name, count and a bar as wide as the count's share of [whole]. */
    private fun table(head: String, rows: List<Pair<String, Int>>, whole: Int): String {
        val sb = StringBuilder("<table><tr><th>").append(esc(head)).append("</th><th>人数</th><th>占比</th></tr>")
        for ((name, count) in rows) {
            val pct = if (whole > 0) count * 100 / whole else 0
            sb.append("<tr><td>").append(esc(name)).append("</td><td class=\"n\">").append(count)
                .append("</td><td><div class=\"bar\"><div style=\"width:").append(pct).append("%\"></div></div>")
                .append(pct).append("%</td></tr>")
        }
        return sb.append("</table>").toString()
    }

    private fun textPage(o: JsonObject): String {
        val title = o.get("title").asString
        val sb = StringBuilder("<h1>").append(esc(title)).append("</h1>")
        for (p in o.getAsJsonArray("paragraphs")) sb.append("<p>").append(esc(p.asString)).append("</p>")
        return page(title, sb.toString())
    }

    private fun page(title: String, body: String): String =
        "<!DOCTYPE html><html lang=\"zh-CN\"><head><meta charset=\"utf-8\">" +
            "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>" + esc(title) + "</title>" +
            "<style>body{font-family:sans-serif;margin:16px;color:#333;line-height:1.6}h1{font-size:20px}" +
            "h2{font-size:16px;margin-top:20px}table{border-collapse:collapse;width:100%}" +
            "th,td{border:1px solid #ddd;padding:6px;text-align:left}td.n{text-align:right}" +
            ".bar{display:inline-block;width:60%;height:10px;background:#eee;margin-right:6px}" +
            ".bar div{height:10px;background:#3b8fd9}</style></head><body>" + body + "</body></html>"

    companion object {
        fun load(): Pages {
            val stream = Pages::class.java.getResourceAsStream("/apistub/pages.json")
                ?: error("resource apistub/pages.json not found")
            return Pages(stream.reader(Charsets.UTF_8).use { JsonParser.parseReader(it).asJsonObject })
        }
    }
}
