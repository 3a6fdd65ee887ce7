/*
 * Adapts a mutable property reference to TextProperty; reads and writes go through it, and dbName
 * is passed separately.
 */
package jetbrains.youtrack.persistent.mention

import kotlin.reflect.KMutableProperty1

class XdTextPropertyWrapper<T>(private val property: KMutableProperty1<T, String?>, override val dbName: String) : TextProperty<T> {
    override fun get(entity: T): String? = property.get(entity)

    override fun set(entity: T, value: String?) = property.set(entity, value)
}
