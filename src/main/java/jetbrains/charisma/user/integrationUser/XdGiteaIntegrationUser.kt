/*
 * Provides one Gitea integration superuser in the transient store container; its companion
 * singleton type initializes it once with a random login, a generated password and the display
 * name.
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
class XdGiteaIntegrationUser(entity: Entity) : XdSuperUser(entity) {
    /**
     * The initSingleton body runs only when the "GiteaIntegrationUser" singleton is first created,
     * not on every access.
     */
    companion object : XdSingletonEntityType<XdGiteaIntegrationUser>("GiteaIntegrationUser", TransientStoreContainer) {
        override fun XdGiteaIntegrationUser.initSingleton() {
            doInit()
            login = UUID.randomUUID().toString()
            PasswordGenerator.generateFor(this)
            localize()
        }
    }

    override fun localize() {
        fullName = "Gitea"
    }
}
