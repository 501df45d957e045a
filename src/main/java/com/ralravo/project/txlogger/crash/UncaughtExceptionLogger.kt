/*
 * Installs itself as the default handler for uncaught exceptions when constructed, keeping the
 * handler it replaces. On a crash it logs the device model, SDK level and stack trace through
 * LogManager to path, and sets the crashTag flag. It then passes the exception on to the earlier
 * handler or, if there is none, kills the process.
 */
package com.ralravo.project.txlogger.crash

import android.content.Context
import android.os.Build
import android.os.Process
import java.io.PrintWriter
import java.io.StringWriter

class UncaughtExceptionLogger(context: Context) :
    Thread.UncaughtExceptionHandler {
    private var path = ""
    var defaultHandler: Thread.UncaughtExceptionHandler? = null
    var context: Context = context

    /**
     * Runs for both constructors, since the secondary one delegates here before it sets path.
     */
    init {
        defaultHandler = Thread
            .getDefaultUncaughtExceptionHandler()
        // 设置该CrashHandler为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    constructor(context: Context, path: String) : this(context) {
        this.path = path
        this.context = context
    }

    override fun uncaughtException(thread: Thread?, ex: Throwable?) {
        // A null throwable skips the log and the flag but is still passed on below.
        if (ex != null) {
            val info = StringWriter()
            var printWriter: PrintWriter? = null
            try {
                printWriter = PrintWriter(info)
                ex.printStackTrace(printWriter)
            } catch (e: Exception) {
                ex.printStackTrace()
            } finally {
                printWriter?.close()
            }

            val crashMessage: String = info
                .toString()
            val sdkInt = Build.VERSION.SDK_INT
            LogManager.writeLog(
                context,
                "当前设备：" + Build.MODEL + "，当前系统版本：" + sdkInt + "," + crashMessage,
                path
            )
            // 崩溃标记：下次启动时弹出修复对话框（进程即将结束，用 commit 同步写入）
            context.getSharedPreferences("crashTag", Context.MODE_PRIVATE).edit().putBoolean("isCrashed", true).commit()

        }

        if (defaultHandler != null) {
            defaultHandler!!.uncaughtException(thread, ex)
        } else {
            Process.killProcess(Process.myPid())
        }
    }
}
