/*
 * Property delegates that give each thread its own value, for use with Kotlin's `by` syntax. The
 * generic delegate stores nullable values with a shared initial value, while the Boolean delegate
 * reads an unset slot as false.
 */
package jetbrains.charisma.main

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

fun <T> threadLocal(initialValue: T? = null) = object : ReadWriteProperty<Any?, T?> {
    val storage: ThreadLocal<T?> = ThreadLocal.withInitial { initialValue }

    override fun getValue(thisRef: Any?, property: KProperty<*>): T? = storage.get()

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
        storage.set(value)
    }

}

fun threadLocal(initialValue: Boolean = false) = object : ReadWriteProperty<Any?, Boolean> {
    // Only a true initial value needs a supplier; with false, an empty ThreadLocal returns null,
    // which getValue maps to false.
    val storage: ThreadLocal<Boolean> = if (initialValue) {
        ThreadLocal.withInitial { initialValue }
    } else {
        ThreadLocal()
    }


    override fun getValue(thisRef: Any?, property: KProperty<*>) = storage.get() ?: false

    // false is kept as an absent value unless the initial value is true
    override fun setValue(thisRef: Any?, property: KProperty<*>, value: Boolean) {
        if (value) {
            storage.set(true)
        } else {
            if (initialValue) storage.set(false) else storage.remove()
        }
    }

}
