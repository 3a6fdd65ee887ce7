/*
 * Tells the frontend which locale to use: the localization service's target locale when set,
 * otherwise the application's locale. Both the language code and the full tag come from that
 * choice, and the RTL flag and predefined queries are passed straight through.
 */
package jetbrains.youtrack.config

import java.util.Locale

import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.youtrack.api.l10n.localizationService
import jetbrains.youtrack.api.l10n.predefinedQueriesProviders
import jetbrains.youtrack.gaprest.util.SingletonEntity
import jetbrains.youtrack.persistent.XdApplicationMetaData

class L10NFrontendConfig : SingletonEntity() {
    /**
     * Locale.ROOT keeps lowercasing independent of the server's locale; pt-BR gives pt.
     */
    val language
            by readOnlyDelegate {
                (localizationService.targetLocale ?: XdApplicationMetaData.locale).language.toLowerCase(Locale.ROOT)
            }

    /**
     * Holds the full tag from getLocale, e.g. pt-BR rather than pt.
     */
    val translationsUrl
            by readOnlyDelegate {
                getLocale()
            }

    val isRTL
            by readOnlyDelegate {
                xdApplicationMetaData.rtlEnabled
            }

    fun getLocale() = (localizationService.targetLocale
            ?: XdApplicationMetaData.locale).toLanguageTag()

    fun getPredefinedQueries(): MutableMap<String, String> {
        return predefinedQueriesProviders.predefinedQueries
    }

    override fun isAccessible(): Boolean {
        return true
    }
}
