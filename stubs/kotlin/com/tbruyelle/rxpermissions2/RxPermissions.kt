// Stand-in for tbruyelle's RxPermissions com.tbruyelle.rxpermissions2.RxPermissions (no registry
// here serves that library): asks the platform for runtime permissions through a headless Fragment
// and emits one Permission per asked permission.
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable

class RxPermissions(private val activity: FragmentActivity) {

    companion object {
        private const val TAG = "RxPermissions"
    }

    /**
     * One Permission per argument, in order. Granted ones come at once; the rest are asked from the
     * user in one platform request when this is subscribed to, and come with the answer.
     */
    fun requestEach(vararg permissions: String): Observable<Permission> {
        val asked = permissions.copyOf()
        return Observable.defer {
            val results = ArrayList<Observable<Permission>>()
            val toRequest = ArrayList<String>()
            var fragment: RxPermissionsFragment? = null
            for (name in asked) {
                if (isGranted(name)) {
                    results.add(Observable.just(Permission(name, true, false)))
                } else {
                    val f = fragment ?: findOrAddFragment().also { fragment = it }
                    val pending = f.pendingResult(name)
                    if (pending == null) {
                        results.add(f.newPendingResult(name))
                        toRequest.add(name)
                    } else {
                        // Already being asked by an earlier request: share that answer.
                        results.add(pending)
                    }
                }
            }
            if (toRequest.isNotEmpty()) {
                fragment!!.ask(toRequest.toTypedArray())
            }
            Observable.concat(results)
        }
    }

    private fun isGranted(name: String): Boolean {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
            ContextCompat.checkSelfPermission(activity, name) == PackageManager.PERMISSION_GRANTED
    }

    private fun findOrAddFragment(): RxPermissionsFragment {
        val manager = activity.supportFragmentManager
        val found = manager.findFragmentByTag(TAG)
        if (found is RxPermissionsFragment) {
            return found
        }
        val fragment = RxPermissionsFragment()
        manager.beginTransaction().add(fragment, TAG).commitNow()
        return fragment
    }
}
