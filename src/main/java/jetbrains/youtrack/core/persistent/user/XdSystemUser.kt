/*
 * Defines the built-in system user: a super user that gets a fixed login, password and full name
 * when it is created, and whose display names all come from that full name. Creating one through
 * new runs the super-user initializer first, then sets the system fields, then runs the caller's
 * block.
 */
package jetbrains.youtrack.core.persistent.user

import jetbrains.charisma.persistence.user.SystemUserImpl
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.XdLegacyEntityType
import kotlinx.dnq.XdNaturalWrapper

open class XdSystemUser(entity: Entity) : XdSuperUser(entity) {

    companion object : XdLegacyEntityType<SystemUserImpl, XdSystemUser>(), XdNaturalWrapper {
        override fun naturalWrap(entity: Entity): XdSystemUser = XdSystemUser(entity)

        override fun new(init: XdSystemUser.() -> Unit): XdSystemUser {
            // The caller's init runs last, so it can overwrite the defaults that doInit sets.
            return super.new { doInit(this); init(this) }
        }

        fun doInit(systemUser: XdSystemUser) {
            XdSuperUser.doInit(systemUser)
            systemUser.login = SystemUserImpl.getSystemUserName()
            systemUser.password = SystemUserImpl.getSystemUserPassword()
            systemUser.fullName = "System User"
        }
    }

    override val isSystem: Boolean
        get() = true

    /**
     * Each visible-name variant returns only fullName, with no login or email added.
     */
    override val visibleNameWithLogin get() = fullName
    override val visibleNameWithEmail get() = fullName
    override val visibleName get() = fullName
}
