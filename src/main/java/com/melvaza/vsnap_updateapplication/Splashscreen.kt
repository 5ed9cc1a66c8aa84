/*
 * Shows a splash layout and, four seconds after onCreate, asks Play's update manager whether an
 * update is available. If an update is available and the FLEXIBLE type is allowed, the update flow
 * starts; any other answer moves to LoginActivity and clears the task. The shared listener,
 * registered in CheckUpdate and released in onDestroy, reacts to a finished download, and onResume
 * does the same. Both show an indefinite snackbar whose RESTART action calls completeUpdate and
 * then goes to LoginActivity. appUpdateManager is created in onCreate, and every later use
 * dereferences it with !!.
 */
package com.melvaza.vsnap_updateapplication

import android.content.Intent
import android.content.IntentSender
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.ActivityResult
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.gms.tasks.OnSuccessListener

class Splashscreen : AppCompatActivity() {
    private val SPLASH_TIME_OUT = 3000L
    val TAG=  "Sample"
    /**
     * Links startUpdateFlowForResult to the branch in onActivityResult that handles its outcome.
     */
    val MY_REQUEST_CODE = 1

    /**
     * Only the DOWNLOADED status acts; other install states, such as an ongoing download, pass
     * through without effect.
     */
    val listener =
        InstallStateUpdatedListener { state ->
            if (state.installStatus() == InstallStatus.DOWNLOADED) {
                Log.d(TAG, "An update has been downloaded")
                popupSnackbarForCompleteUpdate()

            }
        }

    /**
     * Stays null until onCreate sets it, so onResume, CheckUpdate, onDestroy and the snackbar
     * action all depend on onCreate having run first.
     */
    var appUpdateManager: AppUpdateManager? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_splashscreen)

        appUpdateManager = AppUpdateManagerFactory.create(this)


        // A Handler built without a looper uses the current thread's looper. Here that is the main
        // thread, so CheckUpdate runs on it after 4000 ms.
        val handler = Handler()
        handler.postDelayed(object : Runnable {
            override fun run() {



                CheckUpdate()
            }

        }, 4000)

    }


    override fun onResume() {
        super.onResume()

        // onResume runs on every return to the foreground, including after the update flow's
        // screen closes. A download that finished meanwhile therefore still brings up the
        // snackbar.
        appUpdateManager!!.getAppUpdateInfo()
            .addOnSuccessListener(object : OnSuccessListener<AppUpdateInfo> {
                override fun onSuccess(appUpdateInfo: AppUpdateInfo?) {
                    Log.d("onDownloadedResume","resume")
                    // If the update is downloaded but not installed,
                    // notify the user to complete the update.
                    if (appUpdateInfo!!.installStatus() == InstallStatus.DOWNLOADED) {
                        popupSnackbarForCompleteUpdate()
                    }
                }
            })

    }

    override fun onDestroy() {
        // CheckUpdate registers the listener; release it so the update manager no longer holds this activity.
        appUpdateManager!!.unregisterListener(listener)
        super.onDestroy()
    }

    fun CheckUpdate(){


        Log.d("update","Check Update")

        val appUpdateInfoTask = appUpdateManager!!.getAppUpdateInfo()
        // The listener is registered before any flow starts, so a download begun from this check
        // reaches popupSnackbarForCompleteUpdate.
        appUpdateManager!!.registerListener(listener)
        Log.d("test update ","Check Update")
        appUpdateInfoTask.addOnSuccessListener(object : OnSuccessListener<AppUpdateInfo> {
            override fun onSuccess(appUpdateInfo: AppUpdateInfo) {
                Log.d("Success","Success")
                // Only an available update that FLEXIBLE allows starts the flow; every other answer
                // goes on to LoginActivity.
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                    appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                    Log.d("FLEXIBLEUpdate", "FLEXIBLE update")
                    // If the flow's intent cannot be sent, the exception is only printed and no
                    // navigation happens, so the splash screen stays shown.
                    try {
                        appUpdateManager!!.startUpdateFlowForResult(
                            appUpdateInfo,
                            AppUpdateType.FLEXIBLE,
                            this@Splashscreen,
                            MY_REQUEST_CODE)
                    } catch (e: IntentSender.SendIntentException) {
                        e.printStackTrace()
                    }
                }
                else
                {
                    Log.d("Update not available","update not available")
                    val intent = Intent(this@Splashscreen, LoginActivity::class.java)
                    startActivity(intent)
                    // finishAffinity also finishes activities below this one in the task, so Back
                    // from LoginActivity does not return here.
                    finishAffinity()

                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)

        // MY_REQUEST_CODE matches the code passed to startUpdateFlowForResult. OK waits for the
        // download's snackbar, cancel goes on to LoginActivity, and a failed flow checks again.
        if (requestCode == MY_REQUEST_CODE) {
            when (resultCode) {
                // On OK nothing navigates; moving on waits for the download's snackbar and its
                // RESTART action.
                RESULT_OK -> Log.d(TAG, "Result Ok")

                RESULT_CANCELED -> {
                    Log.d(TAG, "Result Cancelled")
                    startActivity(Intent(this, LoginActivity::class.java))
                    finishAffinity()
                }

                ActivityResult.RESULT_IN_APP_UPDATE_FAILED -> {
                    Log.d(TAG, "Update Failure")
                    // Re-running CheckUpdate fetches fresh update info and may start the flow
                    // again.
                    CheckUpdate()
                }
            }
        }


    }

    /**
     * The snackbar is anchored to the activity_splash view of this layout. It can be raised both
     * by the listener and by onResume.
     */
    fun popupSnackbarForCompleteUpdate() {
        val snackbar = Snackbar.make(
            findViewById<View>(R.id.activity_splash),
            "An update has just been downloaded.",
            Snackbar.LENGTH_INDEFINITE
        )
        snackbar.setAction(
            "RESTART",
            object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // completeUpdate asks Play to install the downloaded update and restart the
                    // app. The LoginActivity start below is issued after it.
                    appUpdateManager!!.completeUpdate()

                    val intent =
                        Intent(this@Splashscreen, LoginActivity::class.java)
                    startActivity(intent)
                    finishAffinity()
                }
            })
        snackbar.setActionTextColor(resources.getColor(R.color.white))
        snackbar.show()
    }
}
