/*
 * Key for a user prefix tree scoped by optional project and organization lists. wrap passes a
 * tree, along with both lists, to the user tree creator's getUserTreeDelegate and returns the
 * result. Lookups are redirected to the shared UserTreeKey.
 */
package jetbrains.charisma.parser

import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.youtrack.core.persistent.XdOrganization
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.parser.api.IdentityPrefixCollectionKey
import jetbrains.youtrack.parser.api.PrefixIterable
import jetbrains.youtrack.parser.api.PrefixIterableKey

open class ProjectBasedUserTreeKey(
        val allProjects : Iterable<XdProject>?,
        val anyOrganizations : Iterable<XdOrganization>?
) : IdentityPrefixCollectionKey<BaseFieldValue<XdUser>> {

    /**
     * Read from the locator once, at construction, so the creator and userTreeKey beans must
     * already exist when an instance is built.
     */
    private val creator: UserPrefixTreeCreator = userPrefixTreeCreator
    private val key: UserTreeKey = userTreeKey;

    override fun wrap(iterable: PrefixIterable<*>): PrefixIterable<BaseFieldValue<XdUser>> {
        // The unchecked cast assumes the incoming tree already holds BaseFieldValue<XdUser> items.
        // Null project or organization lists are passed on unchanged.
        return creator.getUserTreeDelegate(iterable as PrefixIterable<BaseFieldValue<XdUser>>, allProjects, anyOrganizations);
    }

    // Lookups go through the shared user tree
    override fun getLookupKey(): PrefixIterableKey<BaseFieldValue<XdUser>> {
        return key as PrefixIterableKey<BaseFieldValue<XdUser>>;
    }

}
