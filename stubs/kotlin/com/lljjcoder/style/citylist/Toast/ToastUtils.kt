// Stand-in for the ToastUtils of crazyandcoder's citypicker (com.lljjcoder; no registry here serves
// that library): short and long platform Toasts.
package com.lljjcoder.style.citylist.Toast

import android.content.Context
import android.widget.Toast as PlatformToast

object ToastUtils {

    @JvmStatic
    fun showShortToast(context: Context, msg: String?) {
        PlatformToast.makeText(context, msg, PlatformToast.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun showLongToast(context: Context, msg: String?) {
        PlatformToast.makeText(context, msg, PlatformToast.LENGTH_LONG).show()
    }
}
