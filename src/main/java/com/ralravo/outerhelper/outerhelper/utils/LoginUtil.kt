/*
 * Fills a project's worker field from the logged-in user, found through an ARouter service lookup
 * by path.
 */
package com.ralravo.outerhelper.outerhelper.utils

import android.app.Activity
import com.alibaba.android.arouter.launcher.ARouter
import com.ralravo.outerhelper.outerhelper.beans.ProjectInfoBean
import com.ralravo.project.tx_base.service.LoginService

object LoginUtil {
    fun updateWorker(activity: Activity, projectInfoBean: ProjectInfoBean) {
        val service = ARouter.getInstance().build("/login/loginservice").navigation() as LoginService
        // Only a login state of 0 updates the bean. userName wins, and phone is used when userName
        // is null or empty. If both are empty, the existing worker is kept.
        if (service.getLoginState(activity) == 0) {
            val worker = service.getUserInfo(activity)?.userName
            val worker1 = service.getUserInfo(activity)?.phone
            if (worker.isNullOrEmpty()) {
                if (!worker1.isNullOrEmpty()) {
                    projectInfoBean.worker = worker1
                }
            } else {
                projectInfoBean.worker = worker
            }
        }
    }
}
