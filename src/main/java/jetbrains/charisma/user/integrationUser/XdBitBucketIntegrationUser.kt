/*
 * Keeps one BitBucket integration superuser in the transient store container, created by its
 * companion singleton type and given a random login, a generated password and a fixed display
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

@ApiClass(disableExtensionPropertiesSearch = true)
@ApiJsIgnore
@AllowAllSecurity
class XdBitBucketIntegrationUser(entity: Entity) : XdSuperUser(entity) {
    /**
     * The entity is stored under the type name "BitBucketIntegrationUser"; initSingleton runs when
     * that singleton entity is first created.
     */
    companion object : XdSingletonEntityType<XdBitBucketIntegrationUser>("BitBucketIntegrationUser", TransientStoreContainer) {
        override fun XdBitBucketIntegrationUser.initSingleton() {
            doInit()
            login = UUID.randomUUID().toString()
            PasswordGenerator.generateFor(this)
            localize()
        }
    }

    override fun localize() {
        // The display name is a fixed literal, not a Localization string.
        fullName = "BitBucket"
    }
}
