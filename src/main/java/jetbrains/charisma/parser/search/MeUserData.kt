/*
 * Answers whether a user is among those held, and narrows watch rules against a saved query.
 */
package jetbrains.charisma.parser.search

import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.XdSavedQuery
import jetbrains.youtrack.persistent.XdWatchRule

import kotlinx.dnq.query.XdQuery

interface MeUserData {
    fun hasUser(user: XdUser): Boolean
    fun filterWatchRules(savedQuery: XdSavedQuery, watchRules: XdQuery<XdWatchRule>?): XdQuery<XdWatchRule>
}
