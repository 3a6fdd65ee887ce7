/*
 * Reports the localization service's current translation error message; hasErrors is true only
 * when that message is neither null nor empty.
 */
package jetbrains.charisma.persistent.globalSettings.locale

import jetbrains.youtrack.api.l10n.getLocalizationService

open class TranslationReadyStatus() : TranslationStatus() {
    open val message: String?
        @Suppress("unused")
        get() {
            return getLocalizationService().translationErrorMessage
        }
    @Suppress("unused")
    open val hasErrors: Boolean get() {
        return !message.isNullOrEmpty()
    }
}
