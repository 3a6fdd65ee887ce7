/*
 * Collects every DefaultSavedQueryProvider bean that Spring finds and exposes them as the default
 * saved searches. It maps their names and queries from the source language to a requested locale,
 * treats the search user as their owner, and subscribes users to them. Subscribing goes through
 * each provider's getOrCreateSavedQuery, so the shared search exists before a watch rule points at
 * it.
 */
package jetbrains.charisma.watchfolder

import java.util.Locale

import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.youtrack.api.search.DefaultSavedQueriesProvider
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.XdSearchUser
import jetbrains.youtrack.persistent.XdWatchRule

import mu.KLogging

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component("savedQueriesProvider")
class DefaultSavedQueriesContainer : DefaultSavedQueriesProvider {

    companion object : KLogging()

    @Autowired
    private lateinit var defaultSavedSearchProviders: List<DefaultSavedQueryProvider>

    val defaultSavedQueryProviders: List<DefaultSavedQueryProvider>
        get() = defaultSavedSearchProviders

    override fun getDefaultSavedSearchesNamesMapping(locale: Locale): Map<String, String> {
        // Keys are the names in the server locale and values are the same names in the requested
        // locale; if two providers give the same name, the later one wins.
        return defaultSavedSearchProviders.map { it.nameL10n }
                .associate { name ->
                    localizer.localizedMsgInServerLocale(name) to localizer.getMsgInLocale(name, locale)
                }
    }

    override fun getDefaultSavedSearchesQueriesMapping(locale: Locale): Map<String, String> {
        // Keys use the application locale, so a query stored in that locale can be looked up and
        // shown in the user's locale; equal source queries collapse into one entry.
        val srcLocale = xdApplicationMetaData.locale
        return defaultSavedSearchProviders
                .associate { it.getQuery(srcLocale) to it.getQuery(locale) }
    }

    /**
     * Only the search user owns the default searches, which matches where getOrCreateSavedQuery
     * stores them.
     */
    override fun isDefaultQueriesOwner(user: XdUser) =
            user == XdSearchUser.get()

    /**
     * Subscribes the user to each default saved search, with the provider's notifications.
     */
    fun subscribe(user: XdUser) {
        // Each call creates a new watch rule per provider without checking for an existing one.
        defaultSavedSearchProviders.forEach { provider ->
            val savedQuery = provider.getOrCreateSavedQuery()
            val rule = XdWatchRule.new {
                owner = user
                watchFolder = savedQuery
            }
            // Turns on each notification type the provider lists; with an empty list, the rule
            // gets no flags set here.
            provider.subscriptionRules.forEach { rule[it] = true }
        }
    }
}
