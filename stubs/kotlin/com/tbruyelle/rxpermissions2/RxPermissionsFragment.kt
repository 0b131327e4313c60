// Part of the stand-in for tbruyelle's RxPermissions (no registry here serves that library): the
// headless Fragment that makes the platform permission request and receives its answer.
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import androidx.fragment.app.Fragment
import io.reactivex.Observable
import io.reactivex.subjects.AsyncSubject

class RxPermissionsFragment : Fragment() {

    companion object {
        private const val PERMISSIONS_REQUEST_CODE = 42
    }

    // One subject per permission waiting for the user's answer. AsyncSubject keeps the answer for
    // a subscriber that comes later (Observable.concat subscribes to them one after another).
    private val pending = HashMap<String, AsyncSubject<Permission>>()

    fun pendingResult(name: String): Observable<Permission>? = pending[name]

    fun newPendingResult(name: String): Observable<Permission> {
        val subject = AsyncSubject.create<Permission>()
        pending[name] = subject
        return subject
    }

    @Suppress("DEPRECATION")
    fun ask(permissions: Array<String>) {
        requestPermissions(permissions, PERMISSIONS_REQUEST_CODE)
    }

    @Suppress("DEPRECATION", "OverridingDeprecatedMember")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != PERMISSIONS_REQUEST_CODE) {
            return
        }
        for (i in permissions.indices) {
            val name = permissions[i]
            val subject = pending.remove(name) ?: continue
            val granted = i < grantResults.size && grantResults[i] == PackageManager.PERMISSION_GRANTED
            subject.onNext(Permission(name, granted, shouldShowRequestPermissionRationale(name)))
            subject.onComplete()
        }
    }
}
