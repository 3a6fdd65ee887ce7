/*
 * Read-write reference to an issue's draft owner. Both accessors cast the receiver to Issue and
 * forward to its draftOwner property.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistent.Issue
import kotlin.jvm.internal.MutablePropertyReference1Impl

public object IssueDraftOwnerRef : MutablePropertyReference1Impl(Issue::class.java, "draftOwner", "getDraftOwner()Ljetbrains/charisma/persistence/user/User;", 0) {
    override fun get(receiver: Any?): Any? {
        return ((receiver as Issue).draftOwner)
    }

    /**
     * Null passes the User? cast and is assigned as is, while any non-User value throws
     * ClassCastException.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as Issue).draftOwner = (value as User?)
    }
}
