package jetbrains.charisma.main

import jetbrains.youtrack.gaprest.db.DatabaseEntity
import kotlinx.dnq.XdEntity
import kotlinx.dnq.toXd
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * The stored entity of a REST entity as its Xd class: `override val xdEntity: XdIssue by entityDelegate()`.
 */
class EntityDelegate<T : XdEntity>(private val owner: DatabaseEntity) : ReadOnlyProperty<DatabaseEntity, T> {
    val value: T get() = owner.entity.toXd()

    override fun getValue(thisRef: DatabaseEntity, property: KProperty<*>): T = thisRef.entity.toXd()
}

fun <T : XdEntity> DatabaseEntity.entityDelegate(): EntityDelegate<T> = EntityDelegate(this)

@JvmName("entityDelegateOf")
fun <T : XdEntity> entityDelegate(thisRef: DatabaseEntity): EntityDelegate<T> = EntityDelegate(thisRef)
