/*
 * Wraps an optional locale entry for REST and derives locale, language and id from its language
 * tag; without an entry these are null and community is false.
 */
package jetbrains.charisma.persistent.globalSettings.locale

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.l10n.ILocaleEntrty

@RestPublic
open class LocaleDescriptor(@get:JsonIgnore val entry: ILocaleEntrty? = null) : DelegateProvider<Entity>() {
    var name: String? = entry?.name

    /**
     * A tag such as en-US gives en_US here, which id also returns, and en as language.
     */
    open val locale: String? get() = entry?.locale?.toLanguageTag()?.replace("-", "_")

    open val language: String? get() = entry?.locale?.toLanguageTag()?.split("-")?.first()

    @Suppress("unused")
    open val community: Boolean get() = entry?.community ?: false

    override val id: String get() {
        return locale ?: ""
    }

    override fun isAccessible(): Boolean {
        return true
    }
}
