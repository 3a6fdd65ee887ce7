/*
 * Defines a system superuser for git hosting integration, kept as a single entity in the legacy
 * store. On first creation it gets superuser defaults, a login and password with random numeric
 * suffixes, and a localized full name. Security is set to allow all, and the class is marked for
 * the API but hidden from JavaScript.
 */
package jetbrains.charisma.user

import java.security.SecureRandom
import java.util.Random

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.l10n.LocalizedUser
import jetbrains.youtrack.api.l10n.localizer
import jetbrains.youtrack.core.annotations.ApiClass
import jetbrains.youtrack.core.annotations.ApiJsIgnore
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.core.persistent.user.XdSuperUser
import jetbrains.youtrack.core.security.AllowAllSecurity

import kotlinx.dnq.singleton.XdSingletonEntityType

@ApiClass
@ApiJsIgnore
@AllowAllSecurity
class XdGitHostingIntegrationUser(entity: Entity) : XdSuperUser(entity), LocalizedUser {

    /**
     * Always true for this account, marking it as a system user.
     */
    override val isSystem: Boolean = true

    companion object : XdSingletonEntityType<XdGitHostingIntegrationUser>("GitHostingIntegration", LegacyStoreContainer) {
        /**
         * Runs when the singleton entity is first created, not on every load.
         */
        override fun XdGitHostingIntegrationUser.initSingleton() {
            // Applies superuser defaults first, so the login, password and name set below are not
            // overwritten.
            XdSuperUser.doInit(this)
            login = "git_hosting_integration_${Math.abs(Random().nextInt())}"
            // Uses SecureRandom for the password suffix, while the login suffix comes from plain
            // Random.
            password = "git_hosting_integration_${Math.abs(SecureRandom().nextInt())}"
            localize()
        }
    }

    /**
     * Reads the message for the current locale when called, so the stored name reflects the locale
     * active at that call.
     */
    override fun localize() {
        fullName = localizer.localizedMsg("GitHostingIntegrationUser.full_name")
    }
}
