// Stand-in for RxPermissions (com.github.tbruyelle:rxpermissions, not on Maven Central): each
// permission is answered from the host's current permission state, on RxJava 2.
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable

class Permission(val name: String, val granted: Boolean)

class RxPermissions(private val activity: FragmentActivity) {
    fun requestEach(vararg permissions: String): Observable<Permission> =
        Observable.fromArray(*permissions).map {
            Permission(it, activity.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED)
        }
}
