package jetbrains.charisma.persistent

import jetbrains.charisma.persistence.user.User
import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.gaprest.db.util.kt

/**
 * Both arguments default to null. Reading id or timestamp on such an instance throws
 * NullPointerException.
 */
open class UserTyping(private val _user: XdUser? = null, private val _timestamp: Long? = null) : DelegateProvider<UserTyping>() {
    val user: User by readOnlyDelegate { _user!!.kt<User>() }
    override val id: String
        get() = _user!!.xdId

    val timestamp: Long
        get() = _timestamp!!

    override fun isAccessible(): Boolean = true
}
