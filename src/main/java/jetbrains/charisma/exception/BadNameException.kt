package jetbrains.charisma.exception

import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.database.exceptions.SimplePropertyValidationException
import jetbrains.youtrack.core.l10n.localizer

/**
 * A property set to one of the names it may not take; like BadCharsException, the localized text is both the message
 * and the display message.
 */
class BadNameException(entity: TransientEntity, propertyName: String, displayPropertyName: String, vararg restrictedNames: String) :
        SimplePropertyValidationException(
                buildMessage(displayPropertyName, restrictedNames),
                buildMessage(displayPropertyName, restrictedNames),
                entity,
                propertyName
        ) {
    companion object {
        private fun buildMessage(displayPropertyName: String, restrictedNames: Array<out String>): String =
                localizer.localizedMsg("BadNameException.{name}_shouldn_t_be_{list_of_names}",
                        displayPropertyName, restrictedNames.joinToString(", ") { "\"$it\"" })
    }
}
