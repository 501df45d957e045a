/*
 * Task list screen holding a static name check that Java can call.
 */
package com.ralravo.outerhelper.outerhelper.activitys

import com.ralravo.project.tx_common_util.system.BaseActivity

/**
 * 采集任务列表页；数据管理新建任务时用它的任务名规则
 */
class MyProjectActivity : BaseActivity() {
    /**
     * Each char above 0x7F weighs 2 and every other char weighs 1. So 15 Chinese characters weigh
     * 30 and pass, while 31 ASCII letters fail.
     */
    companion object {
        /** 任务名：非空，少于 30 个英文字符或 15 个汉字（汉字按两个字符计） */
        @JvmStatic
        fun isValidProjectName(name: String): Boolean =
            name.isNotBlank() && name.fold(0) { n, c -> n + if (c.code > 0x7f) 2 else 1 } <= 30
    }
}
