/*
 * Provides one Gogs integration superuser in the transient store container, created once by its
 * companion singleton type with a random login, a generated password and a literal display name.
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
class XdGogsIntegrationUser(entity: Entity) : XdSuperUser(entity) {
    companion object : XdSingletonEntityType<XdGogsIntegrationUser>("GogsIntegrationUser", TransientStoreContainer) {
        override fun XdGogsIntegrationUser.initSingleton() {
            doInit()
            login = UUID.randomUUID().toString()
            // The password is generated for this entity after its login has been set.
            PasswordGenerator.generateFor(this)
            localize()
        }
    }

    override fun localize() {
        // The display name is the fixed literal "Gogs", not a localized string.
        fullName = "Gogs"
    }
}
