package jetbrains.youtrack.gaprest.util

import jetbrains.gap.resource.metadata.PropertyDelegate
import kotlin.reflect.KMutableProperty0
import kotlin.reflect.KProperty

/** A REST property read and written through a property of another object. */
class DelegateTo<V>(private val read: () -> V, private val write: (V) -> Unit) : PropertyDelegate<Any?, V>() {
    override fun getValue(thisRef: Any?, property: KProperty<*>): V = read()
    override fun setValue(thisRef: Any?, property: KProperty<*>, value: V) = write(value)
}

/** Serves the property that [target] names. */
fun <V> delegateTo(target: () -> KMutableProperty0<V>): DelegateTo<V> = DelegateTo({ target().get() }, { target().set(it) })

fun <V> delegateTo(owner: Any?, target: () -> KMutableProperty0<V>): DelegateTo<V> = delegateTo(target)

/** Serves a property of the object [receiver] gives through [getter] and [setter]. */
fun <P, V> delegateTo(getter: (P) -> V, setter: (P, V) -> Unit, receiver: () -> P): DelegateTo<V> =
    DelegateTo({ getter(receiver()) }, { setter(receiver(), it) })
