/*
 * Holds one GitLab integration superuser in the transient store container, which its companion
 * singleton type creates once with a random login, a generated password and a fixed display name.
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
class XdGitLabIntegrationUser(entity: Entity) : XdSuperUser(entity) {
    companion object : XdSingletonEntityType<XdGitLabIntegrationUser>("GitLabIntegrationUser", TransientStoreContainer) {
        override fun XdGitLabIntegrationUser.initSingleton() {
            doInit()
            // UUID.randomUUID() yields a random 36-character string, so the login is unique to
            // each creation rather than fixed.
            login = UUID.randomUUID().toString()
            PasswordGenerator.generateFor(this)
            localize()
        }
    }

    override fun localize() {
        fullName = "GitLab"
    }
}
