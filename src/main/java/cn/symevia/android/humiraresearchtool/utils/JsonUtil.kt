/*
 * Reads a text asset line by line into one string, for callers that parse it as JSON.
 */
package cn.symevia.android.humiraresearchtool.utils

import android.content.Context

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

object JsonUtil {
    /**
     * 读取assets目录下的json文件，返回文件的全部内容；读取失败时返回已读到的部分（可能为空）
     */
    fun getJson(fileName: String, context: Context): String {
        val stringBuilder = StringBuilder()
        try {
            val bufferedReader = BufferedReader(InputStreamReader(context.assets.open(fileName), "UTF-8"))
            // use closes the reader, and with it the asset stream, even when reading throws.
            bufferedReader.use { reader ->
                var line = reader.readLine()
                while (line != null) {
                    // readLine strips line endings, so each line gets '\n' back, including the
                    // last one.
                    stringBuilder.append(line).append('\n')
                    line = reader.readLine()
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return stringBuilder.toString()
    }
}
