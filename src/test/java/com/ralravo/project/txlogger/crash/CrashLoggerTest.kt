/*
 * Checks that the crash handler writes the throwable to a .log file in the app's private log
 * directory, sets a crash flag in shared preferences and passes the exception on to the previous
 * default handler. The upload test runs a local server from StsOssServer and writes a log. It
 * uploads the log with a client made from a user token, polls until the object appears, then
 * compares the bytes and checks that nothing went over cleartext.
 */
package com.ralravo.project.txlogger.crash

import android.content.Context
import com.ralravo.outerhelper.testsupport.StsOssServer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CrashLoggerTest {
    private val ctx = RuntimeEnvironment.getApplication()

    @Test
    fun crashGoesToTheLogFileSetsTheCrashTagAndIsPassedOn() {
        val before = Thread.getDefaultUncaughtExceptionHandler()
        var passedOn: Throwable? = null
        // Installed before the logger is made and restored in finally so later tests keep the real
        // handler; the lambda only records what it receives.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> passedOn = e }
        val boom = IllegalStateException("boom")
        try {
            UncaughtExceptionLogger(ctx).uncaughtException(Thread.currentThread(), boom)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before)
        }
        assertSame(boom, passedOn)
        val logs = ctx.getDir("log", Context.MODE_PRIVATE).listFiles()!!.filter { it.name.endsWith(".log") }
        // Exactly one .log file is expected in the directory.
        assertEquals(1, logs.size)
        assertTrue(logs[0].readText().contains("java.lang.IllegalStateException: boom"))
        assertTrue(ctx.getSharedPreferences("crashTag", Context.MODE_PRIVATE).getBoolean("isCrashed", false))
    }

    @Test
    fun crashLogIsUploadedWithStsKeys() {
        StsOssServer().use { server ->
            val log = File(ctx.cacheDir, "crash.log")
            LogManager.writeLog(ctx, "upload me", log.path)
            LogManager.uploadFile(LogManager.createOssClient(ctx, "user-token"), log.path, "crash/crash.log")
            // The upload may finish after the call returns, so the server is polled for up to 10 s
            // in steps of 50 ms.
            val until = System.currentTimeMillis() + 10_000
            while (server.objects["example-bucket/crash/crash.log"] == null && System.currentTimeMillis() < until) Thread.sleep(50)
            assertArrayEquals(log.readBytes(), server.objects["example-bucket/crash/crash.log"])
            // cleartextPaths lists every path the server received over plain HTTP; it has to be
            // empty.
            assertEquals("the token and the temporary keys travel only over TLS", emptySet<String>(), server.cleartextPaths)
        }
    }
}
