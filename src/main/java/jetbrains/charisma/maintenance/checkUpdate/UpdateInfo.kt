/*
 * Presents the latest update-check result as a singleton REST entity. It also has an isChecking
 * flag that triggers a new check when written. Reading requires ADMIN_READ_APP, and canUpdate
 * requires ADMIN_UPDATE_APP.
 */
package jetbrains.charisma.maintenance.checkUpdate

import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.gap.resource.metadata.delegate
import jetbrains.gap.resource.metadata.simple
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.gaprest.util.SingletonEntity
import kotlin.reflect.KProperty

open class UpdateInfo : SingletonEntity() {
    /**
     * A snapshot of recentResult taken when the instance is built. A check started through
     * isChecking does not refresh this instance.
     */
    open val result = CheckResult(updateChecker.recentResult)
    open val isChecking: Boolean by delegate { isCheckingDelegate() }

    override fun isAccessible() = security.hasPermission(loggedInUser, Permission.ADMIN_READ_APP)

    override fun canUpdate() = security.hasPermission(loggedInUser, Permission.ADMIN_UPDATE_APP)

    companion object {
        // One delegate object is shared by all instances. Its getter always returns false, so the
        // flag never reports an ongoing check.
        private val checkingPropertyDelegate = object : PropertyDelegate<UpdateInfo, Boolean>(simple()) {
            override fun getValue(thisRef: UpdateInfo, property: KProperty<*>): Boolean {
                return false
            }

            // Setting the flag to true starts an update check
            override fun setValue(thisRef: UpdateInfo, property: KProperty<*>, value: Boolean) {
                // Writing false does nothing.
                if (value) {
                    updateChecker.checkForUpdate()
                }
            }
        }

        fun isCheckingDelegate(): PropertyDelegate<UpdateInfo, Boolean> = checkingPropertyDelegate

    }
}
