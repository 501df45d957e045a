/*
 * A screen that only inflates the help and feedback layout when it is created.
 */
package com.ralravo.project.tx_login

import android.os.Bundle
import com.ralravo.project.tx_common_util.system.BaseActivity

/**
 * 帮助与反馈
 */
class HelpBackActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help_back)
    }
}
