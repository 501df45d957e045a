package com.ralravo.outerhelper

import com.ralravo.outerhelper.outerhelper.WelcomeActivity
import com.ralravo.outerhelper.testsupport.AccountServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The start command: the launcher under Robolectric with the stand-in servers up; prints the screen it reaches. */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        AppDriver.reinitARouter()
        AccountServer().asProxy().use {
            Robolectric.buildActivity(WelcomeActivity::class.java).setup()
            println("Screen reached: " + AppDriver.nextScreen().javaClass.name)
        }
    }
}
