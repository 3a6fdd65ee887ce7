/*
 * Stores a palette color as an Int property of the entity when the REST entity is bound to a
 * stored one, and otherwise keeps it in the base delegate.
 */
package jetbrains.charisma.persistence.customfields

import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import kotlin.reflect.KProperty

/**
 * A color from the palette, kept as its index in the stored entity's Int property [propertyName].
 */
class FieldColorDelegate(private val propertyName: String) : PropertyDelegate<Any?, FieldStyle>() {

    override fun getValue(thisRef: Any?, property: KProperty<*>): FieldStyle {
        val owner = thisRef as DatabaseEntity
        // A missing property reads as null and goes to FieldStyle unchanged.
        return if (owner.isBound) FieldStyle(owner.entity.getProperty(propertyName) as Int?) else super.getValue(thisRef, property)
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: FieldStyle) {
        val owner = thisRef as DatabaseEntity
        // The style's id is narrowed with toInt() before it is stored.
        if (owner.isBound) owner.entity.setProperty(propertyName, value.id.toInt()) else super.setValue(thisRef, property, value)
    }
}
