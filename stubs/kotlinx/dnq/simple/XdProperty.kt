// Stand-in for the kotlinx.dnq ORM layer (outside code): simple property delegates and their constraints.
package kotlinx.dnq.simple

import com.jetbrains.teamsys.dnq.database.PropertyConstraint
import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.database.exceptions.DataIntegrityViolationException
import jetbrains.exodus.database.exceptions.NullPropertyException
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.query.metadata.SimplePropertyMetaDataImpl
import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.FilteringContext
import kotlinx.dnq.query.SearchingEntity
import kotlinx.dnq.util.registerLazily
import java.io.InputStream
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

enum class XdPropertyKind { SIMPLE, BLOB, BLOB_STRING }

/** A property stored in the entity under [dbName] or under the Kotlin property name. */
open class XdProperty<R : XdEntity, T>(
    val valueClass: Class<*>,
    private val dbName: String?,
    val required: Boolean,
    val unique: Boolean,
    val kind: XdPropertyKind,
    private val default: (R, KProperty<*>) -> T,
    private val toStored: (T) -> Any?,
    private val fromStored: (Any) -> T,
    constraints: PropertyConstraintBuilder<R, T>.() -> Unit
) : ReadWriteProperty<R, T> {
    val constraints = PropertyConstraintBuilder<R, T>().apply(constraints)

    fun dbName(propertyName: String) = dbName ?: propertyName

    override fun getValue(thisRef: R, property: KProperty<*>): T {
        val entity = thisRef.entity
        val name = dbName(property.name)
        if (entity is SearchingEntity) {
            FilteringContext.record(entity, name, null, valueClass)
            return default(thisRef, property)
        }
        registerLazily(thisRef, property.name, this)
        val raw: Any? = when (kind) {
            XdPropertyKind.SIMPLE -> entity.getProperty(name)
            XdPropertyKind.BLOB -> entity.getBlob(name)
            XdPropertyKind.BLOB_STRING -> entity.getBlobString(name)
        }
        return if (raw == null) default(thisRef, property) else fromStored(raw)
    }

    override fun setValue(thisRef: R, property: KProperty<*>, value: T) {
        val entity = thisRef.entity
        val name = dbName(property.name)
        registerLazily(thisRef, property.name, this)
        val stored = value?.let { toStored(it) }
        when (kind) {
            XdPropertyKind.SIMPLE -> if (stored == null) entity.deleteProperty(name) else entity.setProperty(name, stored as Comparable<*>)
            XdPropertyKind.BLOB -> if (stored == null) entity.deleteBlob(name) else entity.setBlob(name, stored as InputStream)
            XdPropertyKind.BLOB_STRING -> if (stored == null) entity.deleteBlob(name) else entity.setBlobString(name, stored as String)
        }
    }

    /** The value as stored, for constraint checks. */
    fun rawValue(entity: Entity, propertyName: String): Any? = when (kind) {
        XdPropertyKind.SIMPLE -> entity.getProperty(dbName(propertyName))
        XdPropertyKind.BLOB -> if (entity.getBlobNames().contains(dbName(propertyName))) true else null
        XdPropertyKind.BLOB_STRING -> entity.getBlobString(dbName(propertyName))
    }

    /** Checks required and custom constraints of [xd]; returns the violations. */
    @Suppress("UNCHECKED_CAST")
    fun check(xd: XdEntity, propertyName: String): List<DataIntegrityViolationException> {
        val entity = xd.entity as TransientEntity
        val name = dbName(propertyName)
        val raw = rawValue(entity, propertyName)
        val isRequired = required || constraints.requireIfs.any { it(xd as R) }
        if (isRequired && (raw == null || raw == "")) return listOf(NullPropertyException(entity, name))
        if (raw == null || kind == XdPropertyKind.BLOB) return emptyList()
        val value = fromStored(raw)
        val metaData = SimplePropertyMetaDataImpl(name, valueClass.simpleName)
        return constraints.constraints.mapNotNull { it.check(entity, metaData, value) }
    }
}

class PropertyConstraintBuilder<R : XdEntity, T> {
    internal val constraints = ArrayList<PropertyConstraint<T>>()
    internal val requireIfs = ArrayList<R.() -> Boolean>()

    operator fun PropertyConstraint<T>.unaryPlus() {
        constraints.add(this)
    }
}

/** The property is required while [predicate] holds for its entity. */
fun <R : XdEntity, T> PropertyConstraintBuilder<R, T>.requireIf(predicate: R.() -> Boolean) {
    requireIfs.add(predicate)
}

/** The string value may contain none of [chars]. */
fun <R : XdEntity, T : String?> PropertyConstraintBuilder<R, T>.containsNone(chars: String, message: String? = null) {
    constraints.add(object : PropertyConstraint<T>() {
        override fun isValid(value: T?): Boolean = value == null || value.none { it in chars }
        override fun getExceptionMessage(propertyName: String, propertyValue: T?): String =
            message ?: "$propertyName shouldn't contain characters ${chars.toList().joinToString { "\"$it\"" }}"
    })
}
