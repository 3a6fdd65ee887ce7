/*
 * Keeps one generic VCS integration superuser in the transient store container, built once by its
 * companion singleton type with a random login, a generated password and a localized display name.
 */
package jetbrains.charisma.user.integrationUser

import java.util.UUID

import jetbrains.charisma.Localization
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.annotations.ApiJsDocIgnore
import jetbrains.youtrack.core.persistent.user.XdSuperUser
import jetbrains.youtrack.core.user.PasswordGenerator

import kotlinx.dnq.singleton.XdSingletonEntityType

@ApiJsDocIgnore
open class XdGenericVcsIntegrationUser(entity: Entity) : XdSuperUser(entity) {
    /**
     * The entity type name "SimpleVcsIntegrationUser" differs from the class name.
     */
    companion object : XdSingletonEntityType<XdGenericVcsIntegrationUser>("SimpleVcsIntegrationUser", TransientStoreContainer) {
        override fun XdGenericVcsIntegrationUser.initSingleton() {
            doInit()
            login = UUID.randomUUID().toString()
            PasswordGenerator.generateFor(this)
            localize()
        }
    }

    override fun localize() {
        fullName = Localization.simpleVcsUser()
    }
}
