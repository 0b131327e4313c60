// Stand-in for tbruyelle's RxPermissions com.tbruyelle.rxpermissions2.Permission (no registry here
// serves that library): the answer for one permission.
package com.tbruyelle.rxpermissions2

class Permission(
    @JvmField val name: String,
    @JvmField val granted: Boolean,
    @JvmField val shouldShowRequestPermissionRationale: Boolean
)
