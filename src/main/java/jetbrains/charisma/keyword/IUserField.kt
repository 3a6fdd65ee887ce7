/*
 * Decides which user-completion trees a user-typed field offers, based on how much user-read
 * access the context grants. Search tree keys are built from an empty-value key taken from the
 * service locator, then the user trees from getUserTreeKeys, then the user-group and system-user
 * keys. Command tree keys choose one of three sets: a restricted set, a full set, or a
 * project-scoped set.
 */
package jetbrains.charisma.keyword

import jetbrains.charisma.main.isEmpty
import jetbrains.charisma.parser.ProjectBasedUserTreeKey
import jetbrains.charisma.parser.myTreeKey
import jetbrains.charisma.parser.notInstalledUsersTreeKey
import jetbrains.charisma.parser.systemUserTreeKey
import jetbrains.charisma.parser.userGroupTreeKey
import jetbrains.charisma.parser.userTreeKey
import jetbrains.youtrack.api.context.ICommandContext
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.parser.api.PrefixIterableKey
import jetbrains.youtrack.spring.runtime.ServiceLocator

interface IUserField : IField {
    val restrictedAccessTrees: Iterable<PrefixIterableKey<*>>
        get() = listOf(myTreeKey)

    val fullAccessTrees: Iterable<PrefixIterableKey<*>>
        get() = listOf(myTreeKey, userTreeKey, notInstalledUsersTreeKey)

    /**
     * The empty-value key is placed first in the result, and userGroupTreeKey and
     * systemUserTreeKey are appended whatever the context.
     */
    override fun getTreeKeys(ctx: IContext): Iterable<PrefixIterableKey<*>> {
        return listOf(ServiceLocator.getBean("emptyCustomFieldTreeKey") as PrefixIterableKey<*>) +
                getUserTreeKeys(ctx) + userGroupTreeKey + systemUserTreeKey
    }

    /**
     * The checks run in this order: a missing queryEngine bean wins first; next, an empty
     * organization set limits the result to restrictedAccessTrees; next, a null organization set
     * with more than four projects gives fullAccessTrees.
     */
    fun getCommandTreeKeys(ctx: ICommandContext): Iterable<PrefixIterableKey<*>> {
        // without a query engine all users are offered
        if (ServiceLocator.getOptionalBean("queryEngine") == null) {
            return fullAccessTrees
        }

        val organizationsWithUserRead = ctx.organizationsWithUserRead
        if (organizationsWithUserRead != null && organizationsWithUserRead.isEmpty()) {
            return restrictedAccessTrees
        }
        // For example, three projects with null organizations fall through to the project-based
        // key, while five projects return fullAccessTrees.
        if (ctx.projects.size > 4 /* threshold */  && organizationsWithUserRead == null) {
            return fullAccessTrees
        }

        return listOf(myTreeKey,
                ProjectBasedUserTreeKey(ctx.projects, organizationsWithUserRead),
                notInstalledUsersTreeKey)
    }

    companion object {
        /**
         * Null organizations give the three-key full set, an empty set gives only myTreeKey, and a
         * non-empty set adds a ProjectBasedUserTreeKey with no project restriction.
         */
        fun getUserTreeKeys(ctx: IContext): Iterable<PrefixIterableKey<*>> {
            return ctx.organizationsWithUserRead?.let {
                when (it.isEmpty()) {
                    true -> listOf(myTreeKey)
                    false -> listOf(myTreeKey, ProjectBasedUserTreeKey(null, it))
                }
            } ?: listOf(myTreeKey, userTreeKey, notInstalledUsersTreeKey)

        }
    }
}
