package jetbrains.youtrack.gaprest.util

import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.gap.resource.metadata.pojoOr
import kotlin.reflect.KMutableProperty0
import kotlin.reflect.KProperty
import kotlin.reflect.KProperty1

/**
 * A REST property read and written through a property of another object. A request body reads the value it was sent,
 * and for what it wasn't sent the value of the entity it is posted to.
 */
class DelegateTo<V>(private val read: () -> V, private val write: (V) -> Unit) : PropertyDelegate<Any?, V>() {
    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): V = pojoOr(thisRef, property) {
        val target = (thisRef as? Entity)?.postedTo
        if (target != null && property is KProperty1<*, *>) (property as KProperty1<Any, V>).get(target) else read()
    }
    override fun setValue(thisRef: Any?, property: KProperty<*>, value: V) = write(value)
}

/** Serves the property that [target] names. */
fun <V> delegateTo(target: () -> KMutableProperty0<V>): DelegateTo<V> = DelegateTo({ target().get() }, { target().set(it) })

fun <V> delegateTo(owner: Any?, target: () -> KMutableProperty0<V>): DelegateTo<V> = delegateTo(target)

/** Serves a property of the object [receiver] gives through [getter] and [setter]. */
fun <P, V> delegateTo(getter: (P) -> V, setter: (P, V) -> Unit, receiver: () -> P): DelegateTo<V> =
    DelegateTo({ getter(receiver()) }, { setter(receiver(), it) })
