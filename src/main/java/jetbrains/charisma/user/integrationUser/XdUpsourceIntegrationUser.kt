/*
 * Maintains one Upsource integration superuser in the transient store container, set up once by
 * its companion singleton type with a random login, a generated password and a fixed display name.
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
class XdUpsourceIntegrationUser(entity: Entity) : XdSuperUser(entity) {
    companion object : XdSingletonEntityType<XdUpsourceIntegrationUser>("UpsourceIntegrationUser", TransientStoreContainer) {
        override fun XdUpsourceIntegrationUser.initSingleton() {
            doInit()
            // The login is a random UUID, so it carries no fixed name and differs each time the
            // singleton is created.
            login = UUID.randomUUID().toString()
            PasswordGenerator.generateFor(this)
            localize()
        }
    }

    override fun localize() {
        fullName = "Upsource"
    }
}
