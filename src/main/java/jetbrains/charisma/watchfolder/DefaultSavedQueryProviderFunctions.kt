/*
 * Helpers used by the saved-search providers: they resolve a field's filter alias in a locale,
 * find a saved search of a user search request by name and optional query, and grant All Users
 * read access. The functions compile under the JVM class name DefaultSavedQueryProviderKt, so Java
 * callers find them there.
 */
@file:JvmName("DefaultSavedQueryProviderKt")

package jetbrains.charisma.watchfolder

import java.util.Locale

import jetbrains.charisma.keyword.IPredefinedFieldAliasesHolder
import jetbrains.charisma.plugin.UserSearchRequest
import jetbrains.youtrack.api.parser.FieldAlias
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.persistent.xdAllUsersGroup
import jetbrains.youtrack.persistent.XdSavedQuery
import jetbrains.youtrack.spring.runtime.ServiceLocator

import kotlinx.dnq.query.and
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.query
import kotlinx.dnq.util.getDBName

fun IField.getFilterAlias(locale: Locale): FieldAlias {
    val bean = ServiceLocator.getBean("predefinedFieldAliasesHolder")
    // Throws NoSuchElementException if the field has no filter alias in that locale.
    return (bean as IPredefinedFieldAliasesHolder).getFieldAliasesInLocale(this, locale).first { it.isFilter }
}

/**
 * With a query, both name and query must match; with null, the name alone decides; returns the
 * first match, or null when there is none.
 */
fun UserSearchRequest.findSavedQuery(name: String, query: String? = null): XdSavedQuery? =
        savedQueries.query(
                (eq(XdSavedQuery::name.getDBName(), name).let { byName ->
                    query?.let {
                        (byName and eq(XdSavedQuery::query.getDBName(), query)) ?: byName
                    } ?: byName
                })
        ).firstOrNull()

/**
 * Lets the All Users group read the saved search.
 */
fun XdSavedQuery.shareWithAll() {
    permittedReadUserGroups.add(xdAllUsersGroup)
}
