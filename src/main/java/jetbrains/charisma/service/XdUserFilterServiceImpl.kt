package jetbrains.charisma.service

import jetbrains.charisma.keyword.prefixTrees
import jetbrains.charisma.parser.ProjectBasedUserTreeKey
import jetbrains.charisma.parser.userTreeKey
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.parser.api.PrefixIterableKey
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asSequence
import org.springframework.stereotype.Service

/**
 * Finds users by the beginning of their login or of a word of their full name, through the user prefix tree.
 */
@Service("userFilterService")
class XdUserFilterServiceImpl : XdUserFilterService {

    override fun searchInPrefixTree(trimmedQuery: String, filter: ((XdUser) -> Boolean)?): Sequence<XdUser> =
            search(userTreeKey, trimmedQuery, filter)

    /**
     * With projects, only the users that may read issues in all of them (the tree the search language uses for them).
     */
    override fun searchInPrefixTree(trimmedQuery: String, projects: Collection<XdProject>, filter: ((XdUser) -> Boolean)?): Sequence<XdUser> =
            search(if (projects.isEmpty()) userTreeKey else ProjectBasedUserTreeKey(projects, null), trimmedQuery, filter)

    /**
     * The user with the longest login that the text begins with: "john.doe's" finds "john.doe".
     */
    override fun searchGreedyByLogin(stringStartingWithUserLogin: String): XdUser? =
            (stringStartingWithUserLogin.length downTo 1).asSequence()
                    .mapNotNull { XdUser.findUser(stringStartingWithUserLogin.substring(0, it)) }
                    .firstOrNull()

    override fun filterUsersInMemory(users: XdQuery<XdUser>, trimmedQuery: String): Sequence<XdUser> {
        val query = trimmedQuery.lowercase()
        return users.asSequence().filter { user ->
            user.login.lowercase().startsWith(query) || user.fullName.lowercase().split(' ').any { it.startsWith(query) }
        }
    }

    /**
     * An empty query gives every user of the tree.
     */
    private fun search(key: PrefixIterableKey<IFieldValue<XdUser>>, trimmedQuery: String, filter: ((XdUser) -> Boolean)?): Sequence<XdUser> {
        val found = prefixTrees.read(key) { tree -> tree.findByWords(trimmedQuery) ?: tree.findAll(null).mapNotNull { it.fieldValue }.toList() }
        return found.distinct().asSequence().filter { filter == null || filter(it) }
    }
}
