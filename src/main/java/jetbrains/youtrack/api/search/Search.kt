package jetbrains.youtrack.api.search

import java.util.Locale
import jetbrains.youtrack.core.persistent.user.XdUser

/**
 * The saved searches every user starts with, by name, in a given language.
 */
interface DefaultSavedQueriesProvider {
    fun getDefaultSavedSearchesNamesMapping(locale: Locale): Map<String, String>

    fun getDefaultSavedSearchesQueriesMapping(locale: Locale): Map<String, String>

    fun isDefaultQueriesOwner(user: XdUser): Boolean
}

/**
 * Keeps the organizations prefix tree, used only while organizations exist.
 */
interface OrganizationsPrefixTreeService {
    fun enableOrganizations()

    fun disableOrganizations()
}

/**
 * Something that holds a search query.
 */
interface QueryContainer {
    var query: String?
}

object RenderingUtil {
    /**
     * A field name that must be put in braces in a query: one with characters other than letters, digits,
     * '_' and '.'.
     */
    fun isComplexFieldName(fieldName: String): Boolean = fieldName.any { !(it.isLetterOrDigit() || it == '_' || it == '.') }
}
