// Stand-in for the kotlinx.dnq ORM validation exceptions (outside code).
package jetbrains.exodus.database.exceptions

import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.entitystore.Entity

open class DataIntegrityViolationException(message: String, open val displayMessage: String = message,
                                           val entity: Entity? = null) : RuntimeException(message) {
    val entityId get() = entity?.id
}

open class ConstraintsValidationException(val causes: Set<DataIntegrityViolationException>) :
    DataIntegrityViolationException(causes.joinToString("\n") { it.message ?: "" },
        causes.joinToString("\n") { it.displayMessage }) {
    constructor(vararg causes: DataIntegrityViolationException) : this(causes.toCollection(LinkedHashSet()))
}

open class UserConstraintValidationException(message: String, entity: Entity? = null) :
    DataIntegrityViolationException(message, message, entity)

open class SimplePropertyValidationException(message: String, displayMessage: String, entity: TransientEntity?,
                                             val propertyName: String) :
    DataIntegrityViolationException(message, displayMessage, entity)

open class NullPropertyException(entity: TransientEntity, propertyName: String) :
    SimplePropertyValidationException("Property [$propertyName] of [$entity] is required.",
        "Required value $propertyName is not set.", entity, propertyName)

open class UniqueIndexViolationException(entity: TransientEntity, propertyName: String, value: Any?) :
    SimplePropertyValidationException("Value [$value] of property [$propertyName] of [$entity] is not unique.",
        "Value $value is already used.", entity, propertyName)

open class CardinalityViolationException(message: String, entity: Entity, val associationEndName: String) :
    DataIntegrityViolationException(message, message, entity)

open class CantRemoveEntityException(entity: Entity, message: String, val causes: Collection<String> = emptyList()) :
    DataIntegrityViolationException(message, message, entity)
