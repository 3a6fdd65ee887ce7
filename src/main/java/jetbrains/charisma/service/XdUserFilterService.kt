/*
 * Declares user lookups: a prefix-tree search, optionally limited to projects and a predicate,
 * greedy login matching at the start of a string, and in-memory filtering of a user query.
 */
package jetbrains.charisma.service

import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser

import kotlinx.dnq.query.XdQuery

interface XdUserFilterService {
    fun searchInPrefixTree(trimmedQuery: String, filter: ((XdUser) -> Boolean)? = null): Sequence<XdUser>
    fun searchInPrefixTree(
            trimmedQuery: String,
            projects: Collection<XdProject>,
            filter: ((XdUser) -> Boolean)? = null
    ): Sequence<XdUser>

    fun searchGreedyByLogin(stringStartingWithUserLogin: String): XdUser?

    fun filterUsersInMemory(users: XdQuery<XdUser>, trimmedQuery: String): Sequence<XdUser>
}
