/*
 * Checks a string property of an entity against naming rules and throws
 * ConstraintsValidationException when a rule fails. Each inline reified check reads the property's
 * current value from the entity and tests it. On failure it wraps a BadCharsException or
 * BadNameException built from the underlying TransientEntity, the property's database name and a
 * display name. A null value passes every check.
 */
package jetbrains.charisma.exception

import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.database.exceptions.ConstraintsValidationException
import kotlin.reflect.KProperty1
import kotlinx.dnq.XdEntity
import kotlinx.dnq.util.getDBName
import org.apache.commons.lang3.StringUtils

object Constraints {

    inline fun <reified T : XdEntity> assertNoBadChars(entity: T, property: KProperty1<T, String?>, displayPropertyName: String, restrictedChars: String) {
        val name = property.get(entity)
        if (name != null && !nameContainsNoBadChars(name, restrictedChars)) {
            throw ConstraintsValidationException(BadCharsException(
                    entity.entity as TransientEntity,
                    property.getDBName(),
                    displayPropertyName,
                    restrictedChars
            ))
        }
    }

    /**
     * Returns true when name contains none of the characters in restrictedChars, so an empty
     * restrictedChars always gives true.
     */
    fun nameContainsNoBadChars(name: String, restrictedChars: String): Boolean {
        return StringUtils.containsNone(name, restrictedChars)
    }

    inline fun <reified T : XdEntity> assertNoForbiddenPathChars(entity: T, property: KProperty1<T, String?>, displayPropertyName: String) {
        val name = property.get(entity)
        // Only the exact values "." and ".." fail, so "a.b" and "..." pass.
        if (".." == name || "." == name) {
            throw ConstraintsValidationException(BadNameException(
                    entity.entity as TransientEntity,
                    property.getDBName(),
                    displayPropertyName,
                    *arrayOf("..", ".")
            ))
        }
    }

    inline fun <reified T : XdEntity> assertNameIsOk(entity: T, property: KProperty1<T, String?>, displayPropertyName: String?, vararg restrictedNames: String) {
        // With no restricted names, the property is not even read.
        if (restrictedNames.isEmpty()) {
            return
        }
        val name = property.get(entity)
        if (name == null || name.isEmpty()) {
            return
        }
        // Matching ignores case, so restricting "CON" also rejects "con". Only the first matching
        // restricted name goes into the exception.
        for (i in 0 until restrictedNames.size) {
            if (restrictedNames[i].equals(name, ignoreCase = true)) {
                throw ConstraintsValidationException(BadNameException(
                        entity.entity as TransientEntity,
                        property.getDBName(),
                        displayPropertyName!!,
                        *arrayOf(restrictedNames[i])
                ))
            }
        }
    }
}
