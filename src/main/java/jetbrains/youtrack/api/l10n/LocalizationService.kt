package jetbrains.youtrack.api.l10n

import java.util.Locale

/**
 * The locale of the server, and the translation of the stored data into another locale.
 */
interface LocalizationService {
    val serverLocale: Locale

    /**
     * The locale a running translation moves to; null when none runs.
     */
    val targetLocale: Locale?

    val isTranslationInProgress: Boolean

    /**
     * The error of the last translation, or null.
     */
    val translationErrorMessage: String?
}

/**
 * Moves locale-dependent data from one locale to another.
 */
interface ITranslator {
    fun toLocale(fromLocale: Locale, toLocale: Locale)

    /**
     * Translators run in ascending order.
     */
    fun getOrdinal(): Int
}

/**
 * A user whose name is localized text.
 */
interface LocalizedUser {
    fun localize()
}
