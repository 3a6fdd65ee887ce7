/*
 * REST-visible filter field backed by a predefined field; it takes its id and presentation from
 * the base field and always reports itself accessible.
 */
package jetbrains.charisma.keyword

import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.exception.require

@RestPublic
open class PredefinedFilterField(_baseField: IField? = null) : FilterField(_baseField) {
    override val id: String
        get() = baseField.uniqueId

    override val presentation: String
        get() = baseField.presentation

    override fun isAccessible(): Boolean = true

    /**
     * Resolves the id through predefinedFieldService and wraps the result, giving null when the id
     * is unknown.
     */
    override fun find(id: String): FilterField? {
        return predefinedFieldService.findPredefinedField(id)?.let { PredefinedFilterField(it) }
    }

    val instant: Boolean
        get() {
            require(this, PredefinedFilterField::instant)
            // Looks the field up again by its id and checks whether it is among the service's
            // instant fields.
            return predefinedFieldService.instantFields.contains(predefinedFieldService.findPredefinedField(id))
        }
}
