/*
 * Robolectric tests of kotlin_custom_notification, run against a FakeAppUpdateManager that
 * ShadowAppUpdateManagerFactory hands to the screen. Each test marks an update available, launches
 * the screen and advances the main looper past the delayed update check. It then plays user and
 * download steps on the fake and checks the snackbar, the started activities, the toasts and the
 * fake's confirmation dialog.
 */
package com.melvaza.vsnap_updateapplication

import android.app.Activity
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CustomNotificationTest {
    /**
     * JUnit builds a new instance for each test, so every test gets its own fake.
     */
    private val fake = ShadowAppUpdateManagerFactory.newFake()

    private fun launch() = Robolectric.buildActivity(kotlin_custom_notification::class.java).setup().get()

    @Test
    fun downloadedUpdateRestartOpensMainActivity() {
        fake.setUpdateAvailable(2)
        val screen = launch()
        // The update check runs after a delay: the dialog is absent at 900 ms and shown at 1000
        // ms.
        idle(900)
        assertFalse(fake.isConfirmationDialogVisible)
        idle(100)
        assertTrue(fake.isConfirmationDialogVisible)
        fake.download()
        restartAction(screen).performClick()
        val started = shadowOf(screen).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component?.className)
        // Because assertEquals compares all the flags, FLAG_ACTIVITY_NEW_TASK must be the only
        // flag set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.flags)
        assertTrue(fake.isInstallSplashScreenVisible)
    }

    @Test
    fun flowResults() {
        fake.setUpdateAvailable(2)
        val screen = launch()
        idle(1000)
        fake.userRejectsUpdate()
        val shadow = shadowOf(screen)
        // Request code 1 is ignored; code 530 restarts the flow when cancelled and shows a toast
        // when accepted.
        shadow.callOnActivityResult(1, Activity.RESULT_CANCELED, null)
        idle()
        assertFalse(fake.isConfirmationDialogVisible)
        shadow.callOnActivityResult(530, Activity.RESULT_CANCELED, null)
        idle()
        assertTrue(fake.isConfirmationDialogVisible)
        shadow.callOnActivityResult(530, Activity.RESULT_OK, null)
        assertEquals("App download starts...", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun screenOpenedOnDownloadedUpdateOffersRestart() {
        fake.setUpdateAvailable(2)
        launch()
        idle(1000)
        fake.download()
        val second = launch()
        idle(1000)
        restartAction(second)
    }
}
