package cn.symevia.android.humiraresearchtool

import android.app.Application
import android.content.Context

import androidx.multidex.MultiDex

/**
 * App keeps itself in the companion's app, so a context is reachable without a Context
 * parameter.
 */
class App : Application() {
    private val TAG = "App"

    override fun onCreate() {
        super.onCreate()

        app = this
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }


    companion object {
        var app: App? = null
        /**
         * Throws if read before onCreate assigns app, for example from attachBaseContext.
         */
        val context: Context
            get() = app!!
    }
}
