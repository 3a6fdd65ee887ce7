/*
 * Keeps one superuser that acts for general VCS hosting integration: the companion singleton type
 * creates it in the transient store container and sets its login, password and display name once.
 */
package jetbrains.charisma.user.integrationUser

import java.util.UUID

import jetbrains.charisma.Localization
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.annotations.ApiClass
import jetbrains.youtrack.core.annotations.ApiJsIgnore
import jetbrains.youtrack.core.persistent.user.XdSuperUser
import jetbrains.youtrack.core.security.AllowAllSecurity
import jetbrains.youtrack.core.user.PasswordGenerator

import kotlinx.dnq.singleton.XdSingletonEntityType

@ApiClass
@ApiJsIgnore
@AllowAllSecurity
class GeneralVcsHostingIntegrationUser(entity: Entity) : XdSuperUser(entity) {
    companion object : XdSingletonEntityType<GeneralVcsHostingIntegrationUser>("GitHostingIntegration", TransientStoreContainer) {
        override fun GeneralVcsHostingIntegrationUser.initSingleton() {
            doInit()
            // A random UUID gives the account a unique login rather than a fixed one.
            login = UUID.randomUUID().toString()
            PasswordGenerator.generateFor(this)
            localize()
        }
    }

    override fun localize() {
        // The display name comes from Localization rather than from a literal, so it follows the
        // localized text.
        fullName = Localization.vcsHostingUser()
    }
}
