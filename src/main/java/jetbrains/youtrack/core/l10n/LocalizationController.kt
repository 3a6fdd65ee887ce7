package jetbrains.youtrack.core.l10n

import java.util.Locale
import jetbrains.youtrack.api.l10n.LocalizationService
import jetbrains.youtrack.persistent.XdApplicationMetaData
import org.springframework.stereotype.Component

/**
 * Holds the locale of the server. No translation to another locale is ever started, so there is
 * no target locale and no translation error.
 */
@Component("localizationController")
class LocalizationController : LocalizationService {
    override val serverLocale: Locale
        get() = XdApplicationMetaData.locale

    override val targetLocale: Locale? = null

    override val isTranslationInProgress: Boolean
        get() = targetLocale != null

    override val translationErrorMessage: String? = null
}
