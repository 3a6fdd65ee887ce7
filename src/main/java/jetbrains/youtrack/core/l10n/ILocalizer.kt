package jetbrains.youtrack.core.l10n

import com.fasterxml.jackson.annotation.JsonCreator
import java.util.Locale

/**
 * Turns message keys into text. The key is also the message's text when no bundle holds it; its
 * placeholders ("{0}", "{name}") are filled with the arguments in the order they come.
 */
interface ILocalizer {
    /**
     * The locale of the current user.
     */
    val locale: Locale

    fun getServerLocale(): Locale

    fun localizedMsg(key: String, vararg args: Any?): String

    fun localizedMsgInServerLocale(key: String, vararg args: Any?): String

    fun getMsgInLocale(key: String, locale: Locale, vararg args: Any?): String

    /**
     * The locale known under an id such as "en_US", or null.
     */
    fun byLocaleId(localeId: String?): ILocaleEntrty?

    companion object {
        val DEFAULT_LOCALE: Locale = Locale.US
    }
}

/**
 * A locale the application offers.
 */
interface ILocaleEntrty {
    val name: String
    val locale: Locale
    val community: Boolean

    companion object {
        /**
         * The offered locale that a request body names by its id ("en_US"), or null.
         */
        @JvmStatic
        @JsonCreator
        fun byId(id: String): ILocaleEntrty? = getLocalizer().byLocaleId(id)
    }
}
