/*
 * Stores a user's login, password, email, full name and jabber account name as string properties,
 * and its companion type wraps each stored entity directly as an XdBaseUser.
 */
package jetbrains.youtrack.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.mps.webr.userManagement.runtime.user.BaseUserImpl
import jetbrains.youtrack.core.legacy.XdLegacyEntityType

import jetbrains.youtrack.core.persistent.user.XdAuthorityHolder
import kotlinx.dnq.XdNaturalWrapper
import kotlinx.dnq.xdRequiredStringProp
import kotlinx.dnq.xdStringProp

open class XdBaseUser(entity: Entity) : XdAuthorityHolder(entity) {

    companion object : XdLegacyEntityType<BaseUserImpl, XdBaseUser>(), XdNaturalWrapper {
        override fun naturalWrap(entity: Entity) = XdBaseUser(entity)
    }

    /**
     * Logins must be unique, and an unset login defaults to "<no user>".
     */
    var login by xdRequiredStringProp(unique = true, default = { _, _ -> "<no user>" })
    var password by xdRequiredStringProp()
    var email by xdStringProp()
    var fullName by xdRequiredStringProp(trimmed = false)
    var jabberAccountName by xdStringProp()

}
