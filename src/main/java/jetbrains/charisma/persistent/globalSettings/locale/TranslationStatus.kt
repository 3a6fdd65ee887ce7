package jetbrains.charisma.persistent.globalSettings.locale

import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.getLoggedInUser
import jetbrains.youtrack.core.security.getSecurity
import jetbrains.youtrack.gaprest.util.SingletonEntity

open class TranslationStatus() : SingletonEntity() {
    /**
     * Readable only with ADMIN_READ_APP, which is stricter than the logged-in check on
     * LocaleSettings.
     */
    override fun isAccessible(): Boolean {
        val securityContext = getSecurity()
        val user = getLoggedInUser()
        return securityContext.hasPermission(user, Permission.ADMIN_READ_APP)
    }
}

/**
 * The status of the server's translation; the localization service reports its errors through it.
 */
fun getTranslationStatus(): TranslationStatus = TranslationReadyStatus()
