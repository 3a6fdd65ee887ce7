/*
 * Defines a singleton super user standing for external services, with a fixed login, a generated
 * password and a localized full name that doubles as every visible name. The companion also keeps
 * an in-memory set of registered service IDs, separate from the stored entity, so it starts empty
 * in each process and registering an ID twice changes nothing.
 */
package jetbrains.youtrack.persistent

import java.util.HashSet
import jetbrains.charisma.Localization
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.annotations.ApiJsDocIgnore
import jetbrains.youtrack.core.persistent.user.XdSuperUser
import jetbrains.youtrack.core.security.AllowAllSecurity
import jetbrains.youtrack.core.user.PasswordGenerator
import kotlinx.dnq.singleton.XdSingletonEntityType

@ApiJsDocIgnore
@AllowAllSecurity
class XdSingletonExternalServiceUser(entity: Entity) : XdSuperUser(entity) {

    companion object : XdSingletonEntityType<XdSingletonExternalServiceUser>("SingletonExternalServiceUser", TransientStoreContainer) {
        private const val SERVICE_USER_LOGIN = "general_external_service_user"
        private val registeredServicesIds = HashSet<String>()

        override fun XdSingletonExternalServiceUser.initSingleton() {
            doInit(this);
            PasswordGenerator.generateFor(this)
            login = SERVICE_USER_LOGIN
            localize()
        }

        /**
         * Answers only from the in-memory set filled by registerService in this process.
         */
        fun isServiceRegistered(serviceID: String): Boolean {
            return registeredServicesIds.contains(serviceID)
        }

        fun registerService(serviceID: String) {
            registeredServicesIds.add(serviceID)
        }
    }

    override val isService: Boolean
        get() = true

    /**
     * All three visible-name variants return fullName, which localize sets during initSingleton;
     * the !! throws if it is still null.
     */
    override val visibleNameWithLogin: String
        get() = fullName!!

    override val visibleNameWithEmail: String
        get() = fullName!!

    override val visibleName: String
        get() = fullName!!

    override fun localize() {
        fullName = Localization.externalServiceUser()
    }
}
