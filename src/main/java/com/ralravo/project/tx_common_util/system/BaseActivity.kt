package com.ralravo.project.tx_common_util.system

import androidx.appcompat.app.AppCompatActivity

/**
 * 所有页面的基类
 */
open class BaseActivity : AppCompatActivity()
