/*
 * Contract for one default saved search: an implementation supplies an id, a localization key for
 * the name and a locale-dependent query, while shared defaults handle localization, pinning and
 * notification types. getOrCreateSavedQuery turns these into a stored search owned by the search
 * user, localized with the application locale and readable by the All Users group. The container
 * then shares that search and attaches watch rules to it.
 */
package jetbrains.charisma.watchfolder

import java.util.Locale

import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.charisma.plugin.UserSearchRequest
import jetbrains.charisma.service.userProfileService
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.xdAllUsersGroup
import jetbrains.youtrack.core.watch.RuleType
import jetbrains.youtrack.persistent.XdSavedQuery
import jetbrains.youtrack.persistent.XdSearchUser

import kotlinx.dnq.query.toList

import mu.KLogging

interface DefaultSavedQueryProvider {
    companion object : KLogging()

    val id: String
    val nameL10n: String
    /**
     * Applied only when a search is first created, never to one that is found again.
     */
    val pinnedByDefault: Boolean get() = true

    /**
     * The notifications a user subscribed to this search gets.
     */
    val subscriptionRules: List<RuleType> get() = emptyList()

    fun getQuery(locale: Locale): String

    fun getName(locale: Locale): String =
            localizer.getMsgInLocale(nameL10n, locale)

    fun getMe(locale: Locale): String =
            localizer.getMsgInLocale("youtrack.single_user_field_type.me", locale)

    /**
     * Can be called repeatedly: it looks for the search by name and query, then by name alone, and
     * saves a new one only when neither lookup matches.
     */
    fun getOrCreateSavedQuery(): XdSavedQuery {
        val locale = xdApplicationMetaData.locale
        val localizedName = getName(locale)
        val localizedQuery = getQuery(locale)

        // Reuse an exact match, else update a search with the same name, else create a new one
        val savedSearchesHolder: UserSearchRequest = userProfileService.getSearchRequest(XdSearchUser.get())
        // Example: a stored search with this name but an older query is not an exact match, so the
        // name-only lookup finds it and its query is replaced on the same object.
        val savedQuery = savedSearchesHolder.findSavedQuery(localizedName, localizedQuery)
                ?: (savedSearchesHolder.findSavedQuery(localizedName)
                        ?.apply {
                            logger.info { "Updating localized default saved search \"${localizedName}\", query: ${query} -> $localizedQuery "}
                            query = localizedQuery
                        }
                        ?: savedSearchesHolder.save(localizedName, localizedQuery)
                                .apply {
                                    this.pinnedByDefault = this@DefaultSavedQueryProvider.pinnedByDefault
                                    logger.info { "Creating localized default saved search \"${localizedName}\", query: $localizedQuery "}
                                })

        val allUsers = xdAllUsersGroup
        val sharingGroups = savedQuery.permittedReadUserGroups.toList()
        // Sharing is checked on every call, so a found search without All Users access gets it
        // back; other groups are left as they are.
        if (!sharingGroups.contains(allUsers)) {
            savedQuery.shareWithAll()
            logger.info { "Updating localized default saved search \"${localizedName}\", share groups: ${sharingGroups.joinToString { it.name } } -> All Users"}
        }

        return savedQuery
    }
}
