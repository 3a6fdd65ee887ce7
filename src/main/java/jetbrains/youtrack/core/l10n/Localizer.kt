package jetbrains.youtrack.core.l10n

import java.util.Locale
import jetbrains.youtrack.api.l10n.localizationService
import org.springframework.stereotype.Component

@Component("localizer")
class Localizer : ILocalizer {
    private val placeholder = Regex("\\{[^{}]*}")

    /**
     * Only the default locale is offered, as no translations exist.
     */
    private val entries: List<ILocaleEntrty> = listOf(LocaleEntry(ILocalizer.DEFAULT_LOCALE))

    override val locale: Locale
        get() = getServerLocale()

    override fun getServerLocale(): Locale = localizationService.serverLocale

    val serverLocale: Locale
        @JvmName("serverLocaleValue") get() = getServerLocale()

    override fun localizedMsg(key: String, vararg args: Any?): String = format(key, args)

    override fun localizedMsgInServerLocale(key: String, vararg args: Any?): String = format(key, args)

    override fun getMsgInLocale(key: String, locale: Locale, vararg args: Any?): String = format(key, args)

    /**
     * No bundle exists for any locale, so the text is the key itself with its placeholders filled;
     * placeholders left without an argument stay as they are.
     */
    private fun format(key: String, args: Array<out Any?>): String {
        var next = 0
        return placeholder.replace(key) { match ->
            if (next < args.size) args[next++].toString() else match.value
        }
    }

    override fun byLocaleId(localeId: String?): ILocaleEntrty? {
        if (localeId == null) return null
        val locale = Locale.forLanguageTag(localeId.replace('_', '-'))
        return entries.firstOrNull { it.locale == locale }
    }

    private class LocaleEntry(override val locale: Locale) : ILocaleEntrty {
        override val name: String get() = locale.getDisplayName(locale)
        override val community: Boolean get() = false
    }
}
