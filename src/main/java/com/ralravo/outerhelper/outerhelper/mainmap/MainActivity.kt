package com.ralravo.outerhelper.outerhelper.mainmap

import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import com.ralravo.outerhelper.outerhelper.R
import com.ralravo.project.tx_base.MyApplication
import com.ralravo.project.tx_common_util.system.BaseActivity

/**
 * 主地图界面（"/main/main"），extra "loginMode" 为登录方式
 */
@Route(path = "/main/main")
class MainActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_map)
        MyApplication.getInstance().addActivity(this)
    }
}
