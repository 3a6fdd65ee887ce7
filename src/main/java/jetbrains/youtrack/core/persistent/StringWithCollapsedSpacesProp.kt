/*
 * Delegates for string properties that normalise whitespace on write, wrapping a stored DNQ
 * delegate, with factories for optional and required variants.
 */
package jetbrains.youtrack.core.persistent

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import kotlinx.dnq.XdEntity
import kotlinx.dnq.simple.PropertyConstraintBuilder
import kotlinx.dnq.xdRequiredStringProp
import kotlinx.dnq.xdStringProp

/**
 * Matches any run of one or more whitespace characters, tabs and newlines included.
 */
private val spaces = Regex("\\s+")

/**
 * A string property that stores its value trimmed, with each run of whitespace collapsed to one
 * space.
 */
class CollapsedSpacesProperty<R : XdEntity, T : String?>(private val stored: ReadWriteProperty<R, T>) : ReadWriteProperty<R, T> {
    // Reads return the stored value as it is; only writes are normalised.
    override fun getValue(thisRef: R, property: KProperty<*>): T = stored.getValue(thisRef, property)

    // For example "  a \t b  " is stored as "a b", and null stays null; the cast is needed because
    // the result is a String, not T.
    @Suppress("UNCHECKED_CAST")
    override fun setValue(thisRef: R, property: KProperty<*>, value: T) =
        stored.setValue(thisRef, property, value?.trim()?.replace(spaces, " ") as T)
}

fun <R : XdEntity> xdStringWithCollapsedSpacesProp(constraints: PropertyConstraintBuilder<R, String?>.() -> Unit = {}) =
    CollapsedSpacesProperty(xdStringProp(constraints = constraints))

fun <R : XdEntity> xdRequiredStringWithCollapsedSpacesProp(constraints: PropertyConstraintBuilder<R, String?>.() -> Unit = {}) =
    CollapsedSpacesProperty(xdRequiredStringProp(constraints = constraints))
