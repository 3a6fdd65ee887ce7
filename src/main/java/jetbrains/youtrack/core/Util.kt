package jetbrains.youtrack.core

import jetbrains.charisma.main.config.ConfigurationUtil
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * True when the application runs as the hosted service.
 */
val isYoutrackHosted: Boolean
    get() = ConfigurationUtil.isYoutrackHosted

/**
 * A property whose value each thread keeps apart; a thread that never set it reads the initial
 * value.
 */
fun <T> threadLocal(initial: T): ReadWriteProperty<Any?, T> = object : ReadWriteProperty<Any?, T> {
    private val value = ThreadLocal.withInitial { initial }

    override fun getValue(thisRef: Any?, property: KProperty<*>): T = value.get()

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) = this.value.set(value)
}
