/*
 * Holds the system Vibrator set by init and plays single vibrations of fixed lengths; init must
 * run first, otherwise the lateinit field throws.
 */
package com.ralravo.project.tx_common_util.interaction

import android.content.Context
import android.os.Vibrator

/**
 * 手机震动工具类
 */
object VibrateTools{

    /** 手机震动服务 */
    private lateinit var vibrateService: Vibrator

    fun init(context: Context){
        vibrateService = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    }

    /** 关闭震动 */
    fun cancel() {
        vibrateService.cancel()
    }

    /** 震动的短长 */
    fun shortVirate() {
        // The pattern waits 0 ms and then vibrates for 50 ms; a repeat index of -1 plays it once.
        val pattern = longArrayOf(0, 50)
        vibrateService.vibrate(pattern, -1)
    }

    /**
     * 震动的长
     */
    fun longVirate() {
        val pattern = longArrayOf(0, 200)
        vibrateService.vibrate(pattern, -1)
    }

    /**
     * 震动的中长
     */
    fun mediumVirate() {
        val pattern = longArrayOf(0, 100)
        vibrateService.vibrate(pattern, -1)
    }
}
