/*
 * Robolectric tests of Splashscreen. After four seconds it either starts a flexible update flow
 * through the fake or moves on to LoginActivity. The tests check that timing, the RESTART snackbar
 * after a download, and how the screen answers each update-flow result code.
 */
package com.melvaza.vsnap_updateapplication

import android.app.Activity
import android.graphics.Color
import com.google.android.play.core.install.model.ActivityResult
import com.google.android.play.core.install.model.AppUpdateType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashscreenTest {
    private val fake = ShadowAppUpdateManagerFactory.newFake()

    private fun launch() = Robolectric.buildActivity(Splashscreen::class.java).setup().get()

    /**
     * Shared end state: LoginActivity has been started and the splash is finishing.
     */
    private fun assertOpensLogin(splash: Splashscreen) {
        assertEquals(LoginActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun noFlexibleUpdateOpensLoginAfterFourSeconds() {
        val splash = launch()
        idle(3900)
        assertNull(shadowOf(splash).nextStartedActivity)
        idle(100)
        assertOpensLogin(splash)

        // An update that allows only IMMEDIATE counts as no update, because the screen asks for
        // FLEXIBLE.
        fake.setUpdateAvailable(2, AppUpdateType.IMMEDIATE)
        val immediateOnly = launch()
        idle(4000)
        assertOpensLogin(immediateOnly)
    }

    @Test
    fun flexibleUpdateDownloadedOffersRestart() {
        fake.setUpdateAvailable(2)
        val splash = launch()
        idle(4000)
        assertTrue(fake.isConfirmationDialogVisible)
        fake.download()
        val restart = restartAction(splash)
        // The action text is drawn in white.
        assertEquals(Color.WHITE, restart.currentTextColor)
        restart.performClick()
        // RESTART both completes the install on the fake and moves on to login.
        assertTrue(fake.isInstallSplashScreenVisible)
        assertOpensLogin(splash)
    }

    @Test
    fun resumeOnDownloadedUpdateOffersRestart() {
        fake.setUpdateAvailable(2)
        launch()
        idle(4000)
        fake.download()
        // A fresh launch that finds the install already DOWNLOADED also offers the restart.
        restartAction(launch())
    }

    @Test
    fun flowResults() {
        fake.setUpdateAvailable(2)
        val splash = launch()
        idle(4000)
        fake.userRejectsUpdate()
        val shadow = shadowOf(splash)
        // Request code 2 is ignored, and code 1 with OK neither leaves the screen nor reopens the
        // dialog; IN_APP_UPDATE_FAILED restarts the flow and CANCELED goes to login.
        shadow.callOnActivityResult(2, Activity.RESULT_CANCELED, null)
        shadow.callOnActivityResult(1, Activity.RESULT_OK, null)
        idle()
        assertNull(shadow.nextStartedActivity)
        assertFalse(fake.isConfirmationDialogVisible)
        shadow.callOnActivityResult(1, ActivityResult.RESULT_IN_APP_UPDATE_FAILED, null)
        idle()
        assertTrue(fake.isConfirmationDialogVisible)
        shadow.callOnActivityResult(1, Activity.RESULT_CANCELED, null)
        assertOpensLogin(splash)
    }
}
