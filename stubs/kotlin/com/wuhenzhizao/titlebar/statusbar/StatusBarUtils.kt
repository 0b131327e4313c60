// Stand-in for com.wuhenzhizao:titlebar's StatusBarUtils (no registry here serves that library):
// only setDarkMode, which switches the status bar to dark icons.
package com.wuhenzhizao.titlebar.statusbar

import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowInsetsController

object StatusBarUtils {

    /** Dark status-bar icons and text, for a light title bar. */
    @JvmStatic
    fun setDarkMode(window: Window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.insetsController?.setSystemBarsAppearance(
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
            )
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility =
                window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }
}
