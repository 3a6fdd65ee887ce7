/*
 * Validation exception whose message names a property and lists the characters it must not
 * contain. The constructor builds the same localized message twice and passes it as both message
 * arguments of SimplePropertyValidationException, along with the entity and the property name.
 */
package jetbrains.charisma.exception

import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.database.exceptions.SimplePropertyValidationException
import jetbrains.youtrack.core.l10n.localizer

class BadCharsException(entity: TransientEntity, propertyName: String, displayPropertyName: String, restrictedChars: String) : SimplePropertyValidationException(
        buildMessage(displayPropertyName, restrictedChars),
        buildMessage(displayPropertyName, restrictedChars),
        entity,
        propertyName
) {
    companion object {

        /**
         * Each character of restrictedChars is quoted and the results are joined with commas, so
         * "/:" becomes "\"/\", \":\"". That list and the character count are passed to the
         * localizer. An empty string gives an empty list and a count of 0.
         */
        private fun buildMessage(displayPropertyName: String, restrictedChars: String): String {
            val listStr = StringBuilder()
            var i = 0
            val length = restrictedChars.length
            while (i < length) {
                val c = restrictedChars[i]
                if (i > 0) {
                    listStr.append(", ")
                }
                listStr.append('"').append(c).append('"')
                i++
            }
            return localizer.localizedMsg("BadCharsException.{name}_shouldn_t_contain_characters_{list_of_characters}{amount_of_characters_for_plurality}",
                    displayPropertyName, listStr.toString(), restrictedChars.length)
        }
    }
}
