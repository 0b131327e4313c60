package cn.symevia.android.humiraresearchtool.utils

import android.content.Context
import android.content.SharedPreferences

import cn.symevia.android.humiraresearchtool.App

/**
 * One SharedPreferences file reached through App.context, so callers need no Context. A value
 * keeps its type for String, Int, Boolean, Long and Float; anything else is stored as its
 * toString().
 */
object SharePreferenceUtils {
    /**
     * 保存在手机里面的文件名
     */
    private const val FILE_NAME = "share_data"

    private val sp: SharedPreferences
        get() = App.context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    /**
     * 保存数据，根据value的类型选择对应的保存方法
     */
    fun put(key: String, value: Any) {
        val editor = sp.edit()
        when (value) {
            is String -> editor.putString(key, value)
            is Int -> editor.putInt(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        // apply updates the in-memory copy at once, so a following get already sees the value.
        editor.apply()
    }

    /**
     * 读取数据，default的类型决定读取的类型；没有保存过时返回default
     */
    operator fun get(key: String, default: Any): Any? {
        return when (default) {
            is String -> sp.getString(key, default)
            is Int -> sp.getInt(key, default)
            is Boolean -> sp.getBoolean(key, default)
            is Long -> sp.getLong(key, default)
            is Float -> sp.getFloat(key, default)
            else -> sp.getString(key, default.toString())
        }
    }
}
