/*
 * Checks whether a package is installed by asking the package manager for its info; a
 * name-not-found failure means it is absent.
 */
package com.ralravo.project.tx_common_util.app

import android.content.Context
import android.content.pm.PackageManager

object PackageUtils {
    /** 本机是否安装了该包名的应用 */
    @JvmStatic
    fun isAppInstalled(packageName: String, context: Context): Boolean = try {
        context.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
