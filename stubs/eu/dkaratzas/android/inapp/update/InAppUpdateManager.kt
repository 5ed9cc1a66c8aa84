// Stands in for the in-app-update library eu.dkaratzas.android.inapp.update, which no registry here
// serves: the members that kotlin_custom_notification calls, handing on to Play's AppUpdateManager.
package eu.dkaratzas.android.inapp.update

import android.app.Activity
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallException
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallErrorCode
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability

object Constants {
    /**
     * Only FLEXIBLE is defined in this stub, unlike the library, whose UpdateMode also has
     * IMMEDIATE.
     */
    enum class UpdateMode(val updateType: Int) { FLEXIBLE(AppUpdateType.FLEXIBLE) }
}

/**
 * This stub exposes only isDownloaded, unlike the library's InAppUpdateStatus, which also reports
 * states such as downloading or failed.
 */
class InAppUpdateStatus(private val installStatus: Int) {
    val isDownloaded: Boolean
        get() = installStatus == InstallStatus.DOWNLOADED
}

class InAppUpdateManager private constructor(private val activity: Activity, private val requestCode: Int) {
    interface InAppUpdateHandler {
        fun onInAppUpdateError(code: Int, error: Throwable)
        fun onInAppUpdateStatus(status: InAppUpdateStatus)
    }

    companion object {
        @JvmStatic
        fun Builder(activity: Activity, requestCode: Int) = InAppUpdateManager(activity, requestCode)
    }

    private val appUpdateManager = AppUpdateManagerFactory.create(activity)
    private var resumeUpdates = false
    private var mode = Constants.UpdateMode.FLEXIBLE
    private var handler: InAppUpdateHandler? = null
    private val listener = InstallStateUpdatedListener { state ->
        handler?.onInAppUpdateStatus(InAppUpdateStatus(state.installStatus()))
    }

    fun resumeUpdates(resumeUpdates: Boolean) = apply { this.resumeUpdates = resumeUpdates }

    fun mode(mode: Constants.UpdateMode) = apply { this.mode = mode }

    /** The caller shows its own notification; this manager shows none either way. */
    fun useCustomNotification(useCustomNotification: Boolean) = this

    fun handler(handler: InAppUpdateHandler) = apply { this.handler = handler }

    fun checkForAppUpdate() {
        appUpdateManager.registerListener(listener)
        appUpdateManager.appUpdateInfo
            .addOnSuccessListener { info ->
                if (resumeUpdates && info.installStatus() == InstallStatus.DOWNLOADED) {
                    handler?.onInAppUpdateStatus(InAppUpdateStatus(InstallStatus.DOWNLOADED))
                } else if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                    info.isUpdateTypeAllowed(mode.updateType)
                ) {
                    appUpdateManager.startUpdateFlowForResult(info, mode.updateType, activity, requestCode)
                }
            }
            .addOnFailureListener { error ->
                handler?.onInAppUpdateError((error as? InstallException)?.errorCode ?: InstallErrorCode.ERROR_UNKNOWN, error)
            }
    }

    fun completeUpdate() {
        appUpdateManager.completeUpdate()
    }
}
