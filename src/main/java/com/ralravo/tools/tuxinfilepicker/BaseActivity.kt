package com.ralravo.tools.tuxinfilepicker

import androidx.appcompat.app.AppCompatActivity

/** 选择器页面基类 */
open class BaseActivity : AppCompatActivity()
