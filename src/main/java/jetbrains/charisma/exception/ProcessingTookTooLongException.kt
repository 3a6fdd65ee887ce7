/*
 * Unchecked exception that, when no message is passed, builds a localized text in the server's
 * locale each time one is constructed.
 */
package jetbrains.charisma.exception

import jetbrains.youtrack.core.l10n.localizer

class ProcessingTookTooLongException(message: String = getDefaultMessage()) : RuntimeException(message) {

    companion object {

        private fun getDefaultMessage(): String {
            return localizer.localizedMsgInServerLocale("ProcessingTookTooLongException.Processing_took_too_long")
        }
    }
}
