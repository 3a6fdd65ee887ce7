// Stand-in for the kotlinx.dnq ORM layer (outside code): a custom check of a property value run on flush.
package com.jetbrains.teamsys.dnq.database

import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.database.exceptions.SimplePropertyValidationException
import jetbrains.exodus.query.metadata.PropertyMetaData

abstract class PropertyConstraint<T> {
    abstract fun isValid(value: T?): Boolean

    abstract fun getExceptionMessage(propertyName: String, propertyValue: T?): String

    open fun check(entity: TransientEntity, propertyMetaData: PropertyMetaData, value: T?): SimplePropertyValidationException? {
        if (isValid(value)) return null
        val message = getExceptionMessage(propertyMetaData.name, value)
        return SimplePropertyValidationException(message, message, entity, propertyMetaData.name)
    }
}
