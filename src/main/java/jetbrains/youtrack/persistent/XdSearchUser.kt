/*
 * Defines a singleton super user for search, created once in the transient store with a login
 * carrying a random numeric suffix, a localized full name, its own search request and a generated
 * password.
 */
package jetbrains.youtrack.persistent

import java.util.Random
import jetbrains.charisma.Localization
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.annotations.ApiJsDocIgnore
import jetbrains.youtrack.core.persistent.user.XdSuperUser
import jetbrains.youtrack.core.security.AllowAllSecurity
import jetbrains.youtrack.core.user.PasswordGenerator
import kotlin.math.abs
import kotlinx.dnq.singleton.XdSingletonEntityType

@ApiJsDocIgnore
@AllowAllSecurity
class XdSearchUser(entity: Entity) : XdSuperUser(entity) {
    companion object : XdSingletonEntityType<XdSearchUser>("SearchUser", TransientStoreContainer) {
        override fun XdSearchUser.initSingleton() {
            doInit(this)
            login = "search_user_" + abs(Random().nextInt())
            localize()
            // creating the request also links it to this user
            XdSearchRequest.new(this)
            PasswordGenerator.generateFor(this)
        }
    }

    override fun localize() {
        fullName = Localization.searchUser()
    }

    /**
     * Returns true unconditionally, because initSingleton always creates a search request for this
     * user.
     */
    override fun hasSearchRequest(): Boolean {
        return true
    }
}
