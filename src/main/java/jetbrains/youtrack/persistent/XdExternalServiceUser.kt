/*
 * Defines a user entity type, held in the TransientStoreContainer store, that stands for an
 * external service account. The service-aware factory creates the entity, sets serviceId and
 * serviceUrl, derives login and full name, generates a password, and finishes with
 * XdSuperUser.doInit. All three visible-name properties return one private string built from
 * serviceId and serviceUrl.
 */
package jetbrains.youtrack.persistent

import jetbrains.charisma.Localization
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.annotations.ApiJsDocIgnore
import jetbrains.youtrack.core.persistent.user.XdSuperUser
import jetbrains.youtrack.core.security.AllowAllSecurity
import jetbrains.youtrack.core.user.PasswordGenerator
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.XdNaturalWrapper
import kotlinx.dnq.xdStringProp

@ApiJsDocIgnore
@AllowAllSecurity
class XdExternalServiceUser(entity: Entity) : XdSuperUser(entity) {
    companion object : XdNaturalEntityType<XdExternalServiceUser>("ExternalServiceUser", TransientStoreContainer), XdNaturalWrapper {
        override fun naturalWrap(entity: Entity): XdExternalServiceUser {
            return XdExternalServiceUser(entity)
        }

        /**
         * This plain factory runs only the caller's init and the shared superuser setup, so
         * serviceId, login and password come only from init.
         */
        override fun new(init: XdExternalServiceUser.() -> Unit): XdExternalServiceUser {
            val user = super.new(init)
            XdSuperUser.doInit(user)
            return user
        }

        fun new(
            serviceId: String,
            serviceUrl: String?,
            init: XdExternalServiceUser.() -> Unit = {}
        ): XdExternalServiceUser {
            // The init block runs first, so any serviceId, serviceUrl or login it assigns is
            // overwritten by the assignments below.
            val user = super.new(init)
            user.serviceId = serviceId
            user.serviceUrl = serviceUrl
            // For serviceId "jira", the login is the constant prefix followed directly by "jira".
            user.login = SERVICE_USER_LOGIN + serviceId
            // localize reads serviceId, so it must run after serviceId is assigned.
            user.localize()
            PasswordGenerator.generateFor(user)
            XdSuperUser.doInit(user)
            return user
        }

        private const val SERVICE_USER_LOGIN = "service_54b53072540eeeb8f8e9343e71f28176_"
    }

    var serviceId by xdStringProp()
    var serviceUrl by xdStringProp()

    override fun localize() {
        fullName = Localization.externalServiceUser() + " " + serviceId
    }

    override val isService: Boolean get() = true


    override val visibleNameWithLogin: String
        get() = name

    override val visibleNameWithEmail: String
        get() = name

    override val visibleName: String
        get() = name

    /**
     * A null serviceUrl becomes an empty string, so serviceId "jira" gives "External Service User
     * jira " with a trailing space.
     */
    private val name: String
        get() = "External Service User $serviceId ${serviceUrl ?: ""}"
}
