/*
 * Test helpers: a Robolectric shadow that swaps Play's update manager for a shared
 * FakeAppUpdateManager, a driver for the main-looper clock, a snackbar check and a full
 * accept-and-download sequence on the fake.
 */
package com.melvaza.vsnap_updateapplication

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import org.junit.Assert.assertEquals
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.time.Duration

/** The Play Store stand-in: where the app calls AppUpdateManagerFactory.create, it gets the test's fake. */
@Implements(AppUpdateManagerFactory::class)
class ShadowAppUpdateManagerFactory {
    companion object {
        /**
         * Read by create; calling create before newFake throws, because the property is lateinit.
         */
        lateinit var fake: FakeAppUpdateManager

        fun newFake() = FakeAppUpdateManager(RuntimeEnvironment.getApplication()).also { fake = it }

        @JvmStatic
        @Implementation
        fun create(context: Context): AppUpdateManager = fake
    }
}

/**
 * Advances the paused main looper by millis and runs the tasks that fall due; the default of 0
 * runs only the tasks already due.
 */
fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

/** The downloaded-update snackbar on [activity], checked, and its RESTART action. */
fun restartAction(activity: Activity): Button {
    // Runs pending looper work first, so a snackbar shown by that work is in the view tree before
    // the lookup.
    idle()
    assertEquals("An update has just been downloaded.", activity.findViewById<TextView>(R.id.snackbar_text)?.text?.toString())
    return activity.findViewById<Button>(R.id.snackbar_action).also { assertEquals("RESTART", it.text.toString()) }
}

/**
 * Accept, start, complete: this leaves the fake's install status DOWNLOADED, and the tests expect
 * the screens to answer that with the RESTART snackbar.
 */
fun FakeAppUpdateManager.download() {
    userAcceptsUpdate()
    downloadStarts()
    downloadCompletes()
}
