package jetbrains.youtrack.gaprest.db.helpers

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics
import jetbrains.exodus.database.TransientEntity
import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.gap.resource.metadata.PropertyMetaData
import kotlin.reflect.KProperty

/** An Int property kept under its stored name. */
@Suppress("UNCHECKED_CAST")
open class IntWrapper<R>(meta: PropertyMetaData<R, out Int?> = PropertyMetaData()) : PropertyDelegate<R, Int>(meta as PropertyMetaData<R, Int>) {
    override fun cloneWith(meta: PropertyMetaData<R, Int>): IntWrapper<R> = IntWrapper(meta)
}

/** A String property kept under its stored name. */
@Suppress("UNCHECKED_CAST")
open class StringWrapper<R>(meta: PropertyMetaData<R, out String?> = PropertyMetaData()) : PropertyDelegate<R, String>(meta as PropertyMetaData<R, String>) {
    override fun cloneWith(meta: PropertyMetaData<R, String>): StringWrapper<R> = StringWrapper(meta)
}

/** A text property whose stored value is read once until [resetCache]. */
open class CachingTextWrapper<R>(meta: PropertyMetaData<R, String?> = PropertyMetaData()) : PropertyDelegate<R, String?>(meta) {
    private var cached: String? = null
    private var isCached = false

    override fun getValue(thisRef: R, property: KProperty<*>): String? {
        if (!isCached) {
            cached = super.getValue(thisRef, property)
            isCached = true
        }
        return cached
    }

    override fun setValue(thisRef: R, property: KProperty<*>, value: String?) {
        super.setValue(thisRef, property, value)
        resetCache()
    }

    fun resetCache() {
        isCached = false
        cached = null
    }

    override fun cloneWith(meta: PropertyMetaData<R, String?>): CachingTextWrapper<R> = CachingTextWrapper(meta)
}

/** A property [name] of type [cls] of a given stored [entity] (not of the REST entity it is declared in). */
open class EntityPropertyNullableDelegate<R, V>(val entity: TransientEntity, val cls: Class<V>, val propertyName: String) :
    PropertyDelegate<R, V?>(PropertyMetaData(propertyName, null)) {
    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: R, property: KProperty<*>): V? = PrimitiveAssociationSemantics.get(entity, propertyName, cls, null) as V?

    override fun setValue(thisRef: R, property: KProperty<*>, value: V?) {
        if (value == null) entity.deleteProperty(propertyName) else PrimitiveAssociationSemantics.set(entity, propertyName, value, cls)
    }
}
