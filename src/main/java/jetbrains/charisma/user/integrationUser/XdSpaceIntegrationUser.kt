/*
 * Maintains one Space integration superuser in the transient store container; its companion
 * singleton type sets it up once with a random login, a generated password and the display name.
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
class XdSpaceIntegrationUser(entity: Entity) : XdSuperUser(entity) {
    companion object : XdSingletonEntityType<XdSpaceIntegrationUser>("SpaceIntegrationUser", TransientStoreContainer) {
        override fun XdSpaceIntegrationUser.initSingleton() {
            doInit()
            login = UUID.randomUUID().toString()
            PasswordGenerator.generateFor(this)
            localize()
        }
    }

    /**
     * This override is called at the end of initSingleton, and here it writes a fixed,
     * non-localized display name.
     */
    override fun localize() {
        fullName = "Space"
    }
}
