/*
 * Adds saved-query lookups to users: own queries through the search request, or an empty query
 * without one, and queries with a given name filtered to those the user may read.
 */
package jetbrains.youtrack.persistent

import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.security.savedQuerySecurity
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.emptyQuery
import kotlinx.dnq.query.filter

val XdUser.ownSavedQueries: XdQuery<XdSavedQuery>
    get() = searchRequest?.savedQueries ?: XdSavedQuery.emptyQuery()

fun XdUser.findVisibleQueries(name: String) =
        savedQuerySecurity.filterReadAccessible(XdSavedQuery.filter { it.name eq name }, this)
