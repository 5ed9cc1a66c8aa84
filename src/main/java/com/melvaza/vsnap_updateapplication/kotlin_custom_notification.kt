/*
 * Checks for an app update one second after onCreate through InAppUpdateManager, in FLEXIBLE mode
 * with this activity as handler. Status callbacks arrive in onInAppUpdateStatus. Once the update
 * is downloaded, an indefinite snackbar offers RESTART, which starts MainActivity in a new task
 * and calls completeUpdate. onActivityResult reacts to the update request code: cancel checks
 * again, OK shows a toast, and failure only logs.
 */
package com.melvaza.vsnap_updateapplication

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.install.model.ActivityResult
import eu.dkaratzas.android.inapp.update.Constants
import eu.dkaratzas.android.inapp.update.InAppUpdateManager
import eu.dkaratzas.android.inapp.update.InAppUpdateStatus

class kotlin_custom_notification : AppCompatActivity() ,InAppUpdateManager.InAppUpdateHandler {
    /**
     * Null until checkupdate runs after the delay; the !! uses in the snackbar action and
     * onActivityResult rely on it having run.
     */
    private var inAppUpdateManager: InAppUpdateManager? = null

    companion object {
        /**
         * Passed to the builder, so only results carrying 530 are handled in onActivityResult.
         */
        private const val REQ_CODE_VERSION_UPDATE = 530
        private const val TAG = "Sample"
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom_notification__java)


        val handler = Handler()
        handler.postDelayed(object : Runnable {
            override fun run() {

                checkupdate()
            }

        }, 1000)
    }

    fun checkupdate(){
        // Registering this activity as handler routes status and error callbacks back to this
        // class.
        inAppUpdateManager = InAppUpdateManager.Builder(this, REQ_CODE_VERSION_UPDATE)
            .resumeUpdates(true)
            .mode(Constants.UpdateMode.FLEXIBLE)
            .useCustomNotification(true)
            .handler(this)
        inAppUpdateManager!!.checkForAppUpdate()

    }




    override fun onInAppUpdateError(code: Int, error: Throwable) {
    }

    override fun onInAppUpdateStatus(status: InAppUpdateStatus) {
        // Only the downloaded status produces the snackbar; every other status is ignored.
        if (status.isDownloaded) {
            val snackbar = Snackbar.make(
                window.decorView.findViewById<View>(android.R.id.content),
                "An update has just been downloaded.",
                Snackbar.LENGTH_INDEFINITE
            )
            snackbar.setAction("RESTART",
                View.OnClickListener {
                    // FLAG_ACTIVITY_NEW_TASK starts MainActivity in a new task before
                    // completeUpdate is called.
                    val intent = Intent(this, MainActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    this.startActivity(intent)


                    inAppUpdateManager!!.completeUpdate()
                })

            snackbar.show()
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQ_CODE_VERSION_UPDATE) {
            when (resultCode) {
                Activity.RESULT_CANCELED -> {
                    // A cancel triggers a fresh check, which can prompt the user again.
                    inAppUpdateManager!!.checkForAppUpdate()

                    Log.d(TAG, "Update canceled! Result code: $resultCode")
                }
                Activity.RESULT_OK ->
                    Toast.makeText(this, "App download starts...", Toast.LENGTH_LONG).show()
                ActivityResult.RESULT_IN_APP_UPDATE_FAILED -> {
                    Log.d(TAG, "Update flow failed! Result code: $resultCode")
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

}
