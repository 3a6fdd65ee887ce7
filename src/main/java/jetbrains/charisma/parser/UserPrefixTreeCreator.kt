/*
 * Contract for building and maintaining prefix trees of user values; the implementation is reached
 * through the userPrefixTreeCreator property, which looks it up by bean name on each read. It
 * creates the main user tree and the not-installed users tree, wraps a given tree into a delegate
 * using optional project and organization lists, and offers recalculate and install operations.
 */
package jetbrains.charisma.parser

import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.youtrack.core.persistent.XdOrganization
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.parser.api.IdentityPrefixCollection
import jetbrains.youtrack.parser.api.PrefixIterable
import jetbrains.youtrack.spring.runtime.ServiceLocator

interface UserPrefixTreeCreator {
    fun createUserTree(): IdentityPrefixCollection<BaseFieldValue<XdUser>>

    fun createNotInstalledUsersTree(): PrefixIterable<BaseFieldValue<XdUser>>

    /**
     * Called from ProjectBasedUserTreeKey.wrap, which passes that key's nullable lists through as
     * they are.
     */
    fun getUserTreeDelegate(tree: PrefixIterable<BaseFieldValue<XdUser>>, allProjects: Iterable<XdProject>?, anyOrganizations: Iterable<XdOrganization>?): IdentityPrefixCollection<BaseFieldValue<XdUser>>

    fun recalculateUserTree()

    fun installUsers()
}


/**
 * Looked up afresh on every read, whereas ProjectBasedUserTreeKey reads it only once per instance.
 */
val userPrefixTreeCreator: UserPrefixTreeCreator
    get() = ServiceLocator.getBean("userPrefixTreeCreator") as UserPrefixTreeCreator
