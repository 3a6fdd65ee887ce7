/*
 * Holds one GitHub integration superuser in the transient store container; its companion singleton
 * type builds it once, assigning a random login, a generated password and the display name.
 */
package jetbrains.charisma.user.integrationUser

import java.util.UUID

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
class XdGitHubIntegrationUser(entity: Entity) : XdSuperUser(entity) {
    companion object : XdSingletonEntityType<XdGitHubIntegrationUser>("GitHubIntegrationUser", TransientStoreContainer) {
        /**
         * The steps run in order: base initialization, then a UUID login, then a password for this
         * entity, then the display name.
         */
        override fun XdGitHubIntegrationUser.initSingleton() {
            doInit()
            login = UUID.randomUUID().toString()
            PasswordGenerator.generateFor(this)
            localize()
        }
    }

    override fun localize() {
        fullName = "GitHub"
    }
}
