package jetbrains.youtrack.core.persistent.issue

import com.jetbrains.teamsys.dnq.database.PropertyConstraint
import java.util.concurrent.ConcurrentHashMap
import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.database.exceptions.SimplePropertyValidationException
import jetbrains.exodus.query.metadata.PropertyMetaData
import kotlinx.dnq.simple.PropertyConstraintBuilder

/**
 * Name checks of folder types, by entity type, registered at application start (a tag's IssueTagNameConstraint).
 */
private val registeredNameConstraints = ConcurrentHashMap<String, PropertyConstraint<String>>()

fun registerNameConstraint(entityType: String, constraint: PropertyConstraint<String>) {
    registeredNameConstraints[entityType] = constraint
}

/**
 * Checks a folder name with the constraint registered for the folder's entity type; a type with none accepts any name.
 */
val nameValidator: PropertyConstraintBuilder<XdIssueFolder, String?>.() -> Unit = {
    +object : PropertyConstraint<String?>() {
        override fun isValid(value: String?): Boolean = true

        override fun getExceptionMessage(propertyName: String, propertyValue: String?): String = ""

        override fun check(entity: TransientEntity, propertyMetaData: PropertyMetaData, value: String?): SimplePropertyValidationException? =
            registeredNameConstraints[entity.type]?.check(entity, propertyMetaData, value)
    }
}
