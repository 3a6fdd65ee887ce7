/*
 * Presents an UpdateCheckResult as a REST entity. Each property reads straight through to the
 * wrapped result, and the result itself is left out of JSON. The id is fixed, and reading requires
 * ADMIN_READ_APP.
 */
package jetbrains.charisma.maintenance.checkUpdate

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.gap.resource.Entity
import jetbrains.youtrack.api.misc.UpdateCheckResult
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security

open class CheckResult(
    @get:JsonIgnore
    val result: UpdateCheckResult = UpdateCheckResult.notAvailable()
) : Entity() {
    override val id: String
        get() = "update result"
    open val success
        get() = result.success
    open val updateAvailable
        get() = result.updateAvailable
    open val message
        get() = result.message
    open val date
        get() = result.date
    open val downloadUrl
        get() = result.downloadUrl

    override fun isAccessible() = security.hasPermission(loggedInUser, Permission.ADMIN_READ_APP)
}
