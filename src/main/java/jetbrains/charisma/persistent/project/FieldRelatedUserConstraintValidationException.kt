package jetbrains.charisma.persistent.project

import jetbrains.exodus.database.exceptions.UserConstraintValidationException

/**
 * A constraint violation a user caused through the value of one field.
 */
class FieldRelatedUserConstraintValidationException(message: String, val fieldName: String) :
        UserConstraintValidationException(message)
