// Stand-in for the kotlinx.dnq ORM layer (outside code): the property and link delegate builders.
package kotlinx.dnq

import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.link.XdToManyLink
import kotlinx.dnq.link.XdToOneLink
import kotlinx.dnq.link.XdParentLink
import kotlinx.dnq.link.xdLink0_N_opposite_single
import kotlinx.dnq.link.xdLink0_1_opposite_single
import kotlinx.dnq.link.xdLink1_opposite_single
import kotlinx.dnq.link.XdLinkEnd
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.simple.PropertyConstraintBuilder
import kotlinx.dnq.simple.XdProperty
import kotlinx.dnq.simple.XdPropertyKind
import kotlinx.dnq.util.typedEntityTypeOf
import org.joda.time.DateTime
import java.io.InputStream
import kotlin.reflect.KProperty
import kotlin.reflect.KProperty1

private fun <R : XdEntity, T> simple(cls: Class<*>, dbName: String?, required: Boolean, unique: Boolean,
                                     default: (R, KProperty<*>) -> T, constraints: PropertyConstraintBuilder<R, T>.() -> Unit,
                                     toStored: (T) -> Any? = { it }, fromStored: (Any) -> T = {
                                         @Suppress("UNCHECKED_CAST")
                                         it as T
                                     }) =
    XdProperty(cls, dbName, required, unique, XdPropertyKind.SIMPLE, default, toStored, fromStored, constraints)

private fun trim(trimmed: Boolean, value: String?) = if (trimmed) value?.trim() else value

fun <R : XdEntity> xdStringProp(trimmed: Boolean = true, dbName: String? = null,
                                constraints: PropertyConstraintBuilder<R, String?>.() -> Unit = {}): XdProperty<R, String?> =
    simple(String::class.java, dbName, false, false, { _, _ -> null }, constraints, { trim(trimmed, it) })

fun <R : XdEntity> xdRequiredStringProp(unique: Boolean = false, trimmed: Boolean = true, dbName: String? = null,
                                        default: ((R, KProperty<*>) -> String)? = null,
                                        constraints: PropertyConstraintBuilder<R, String?>.() -> Unit = {}): XdProperty<R, String> {
    @Suppress("UNCHECKED_CAST")
    val c = constraints as PropertyConstraintBuilder<R, String>.() -> Unit
    return simple(String::class.java, dbName, true, unique,
        default ?: { r, p -> if (r.entity is kotlinx.dnq.query.SearchingEntity) "" else throw RequiredPropertyUndefinedException(r, p) },
        c, { trim(trimmed, it) })
}

fun <R : XdEntity> xdBooleanProp(dbName: String? = null): XdProperty<R, Boolean> =
    simple(Boolean::class.javaObjectType, dbName, false, false, { _, _ -> false }, {},
        { if (it) true else null })

fun <R : XdEntity> xdIntProp(dbName: String? = null, constraints: PropertyConstraintBuilder<R, Int>.() -> Unit = {}): XdProperty<R, Int> =
    simple(Int::class.javaObjectType, dbName, false, false, { _, _ -> 0 }, constraints)

fun <R : XdEntity> xdNullableIntProp(dbName: String? = null, constraints: PropertyConstraintBuilder<R, Int?>.() -> Unit = {}): XdProperty<R, Int?> =
    simple(Int::class.javaObjectType, dbName, false, false, { _, _ -> null }, constraints)

fun <R : XdEntity> xdLongProp(dbName: String? = null, constraints: PropertyConstraintBuilder<R, Long>.() -> Unit = {}): XdProperty<R, Long> =
    simple(Long::class.javaObjectType, dbName, false, false, { _, _ -> 0L }, constraints)

/**
 * Reading this property when no value is stored gives 0 in this stub; in kotlinx.dnq, reading a
 * required property that has no value throws RequiredPropertyUndefinedException, as the required
 * string and date-time properties here do.
 */
fun <R : XdEntity> xdRequiredLongProp(unique: Boolean = false, dbName: String? = null,
                                      constraints: PropertyConstraintBuilder<R, Long>.() -> Unit = {}): XdProperty<R, Long> =
    simple(Long::class.javaObjectType, dbName, true, unique, { _, _ -> 0L }, constraints)

fun <R : XdEntity> xdNullableLongProp(dbName: String? = null, constraints: PropertyConstraintBuilder<R, Long?>.() -> Unit = {}): XdProperty<R, Long?> =
    simple(Long::class.javaObjectType, dbName, false, false, { _, _ -> null }, constraints)

fun <R : XdEntity> xdRequiredDateTimeProp(dbName: String? = null, constraints: PropertyConstraintBuilder<R, DateTime>.() -> Unit = {}): XdProperty<R, DateTime> =
    simple(Long::class.javaObjectType, dbName, true, false,
        { r, p -> if (r.entity is kotlinx.dnq.query.SearchingEntity) DateTime(0L) else throw RequiredPropertyUndefinedException(r, p) },
        constraints, { it.millis }, { DateTime(it as Long) })

fun <R : XdEntity> xdBlobProp(dbName: String? = null): XdProperty<R, InputStream?> =
    XdProperty(InputStream::class.java, dbName, false, false, XdPropertyKind.BLOB, { _, _ -> null }, { it }, { it as InputStream }, {})

fun <R : XdEntity> xdBlobStringProp(dbName: String? = null, trimmed: Boolean = false,
                                    constraints: PropertyConstraintBuilder<R, String?>.() -> Unit = {}): XdProperty<R, String?> =
    XdProperty(String::class.java, dbName, false, false, XdPropertyKind.BLOB_STRING, { _, _ -> null },
        { trim(trimmed, it) }, { it as String }, constraints)

// Links. The target type of links given by an opposite property is the class that declares that property.

fun <R : XdEntity, T : XdEntity> xdLink0_1(entityType: XdEntityType<T>, dbPropertyName: String? = null,
                                           onDelete: OnDeletePolicy? = OnDeletePolicy.FAIL,
                                           onTargetDelete: OnDeletePolicy? = OnDeletePolicy.FAIL): XdToOneLink<R, T, T?> =
    XdToOneLink({ entityType }, dbPropertyName, null, XdLinkEnd.ZERO_OR_ONE, null, onDelete ?: OnDeletePolicy.FAIL, onTargetDelete ?: OnDeletePolicy.FAIL)

fun <R : XdEntity, T : XdEntity> xdLink1(entityType: XdEntityType<T>, dbPropertyName: String? = null,
                                         onDelete: OnDeletePolicy? = OnDeletePolicy.FAIL,
                                         onTargetDelete: OnDeletePolicy? = OnDeletePolicy.FAIL): XdToOneLink<R, T, T> =
    XdToOneLink({ entityType }, dbPropertyName, null, XdLinkEnd.ONE, null, onDelete ?: OnDeletePolicy.FAIL, onTargetDelete ?: OnDeletePolicy.FAIL)

fun <R : XdEntity, T : XdEntity> xdLink0_N(entityType: XdEntityType<T>, dbPropertyName: String? = null,
                                           onDelete: OnDeletePolicy? = OnDeletePolicy.FAIL,
                                           onTargetDelete: OnDeletePolicy? = OnDeletePolicy.FAIL): XdToManyLink<R, T> =
    XdToManyLink({ entityType }, dbPropertyName, null, XdLinkEnd.ZERO_OR_MORE, null, onDelete ?: OnDeletePolicy.FAIL, onTargetDelete ?: OnDeletePolicy.FAIL)

inline fun <R : XdEntity, reified T : XdEntity> xdLink0_N(oppositeLink: KProperty1<T, XdMutableQuery<R>>, dbPropertyName: String? = null,
                                                          dbOppositePropertyName: String? = null,
                                                          onDelete: OnDeletePolicy = OnDeletePolicy.CLEAR,
                                                          onTargetDelete: OnDeletePolicy = OnDeletePolicy.CLEAR): XdToManyLink<R, T> =
    XdToManyLink({ typedEntityTypeOf(T::class.java) }, dbPropertyName, dbOppositePropertyName ?: oppositeLink.name,
        XdLinkEnd.ZERO_OR_MORE, true, onDelete, onTargetDelete)

@JvmName("xdLink0_N_single")
inline fun <R : XdEntity, reified T : XdEntity> xdLink0_N(oppositeLink: KProperty1<T, R?>, dbPropertyName: String? = null,
                                                          dbOppositePropertyName: String? = null,
                                                          onDelete: OnDeletePolicy = OnDeletePolicy.CLEAR,
                                                          onTargetDelete: OnDeletePolicy = OnDeletePolicy.CLEAR): XdToManyLink<R, T> =
    xdLink0_N_opposite_single(oppositeLink, dbPropertyName, dbOppositePropertyName, onDelete, onTargetDelete)

inline fun <R : XdEntity, reified T : XdEntity> xdLink0_1(oppositeLink: KProperty1<T, XdMutableQuery<R>>, dbPropertyName: String? = null,
                                                          dbOppositePropertyName: String? = null,
                                                          onDelete: OnDeletePolicy = OnDeletePolicy.CLEAR,
                                                          onTargetDelete: OnDeletePolicy = OnDeletePolicy.CLEAR): XdToOneLink<R, T, T?> =
    XdToOneLink({ typedEntityTypeOf(T::class.java) }, dbPropertyName, dbOppositePropertyName ?: oppositeLink.name,
        XdLinkEnd.ZERO_OR_ONE, true, onDelete, onTargetDelete)

inline fun <R : XdEntity, reified T : XdEntity> xdLink1(oppositeLink: KProperty1<T, XdMutableQuery<R>>, dbPropertyName: String? = null,
                                                        dbOppositePropertyName: String? = null,
                                                        onDelete: OnDeletePolicy = OnDeletePolicy.CLEAR,
                                                        onTargetDelete: OnDeletePolicy = OnDeletePolicy.CLEAR): XdToOneLink<R, T, T> =
    XdToOneLink({ typedEntityTypeOf(T::class.java) }, dbPropertyName, dbOppositePropertyName ?: oppositeLink.name,
        XdLinkEnd.ONE, true, onDelete, onTargetDelete)

/** The child's link to its parent, whose children link is [oppositeLink]. */
inline fun <R : XdEntity, reified T : XdEntity> xdParent(oppositeLink: KProperty1<T, XdMutableQuery<R>>, dbPropertyName: String? = null,
                                                         dbOppositePropertyName: String? = null): XdToOneLink<R, T, T> =
    XdParentLink({ typedEntityTypeOf(T::class.java) }, dbPropertyName, dbOppositePropertyName ?: oppositeLink.name, true)

@JvmName("xdParent_single")
inline fun <R : XdEntity, reified T : XdEntity> xdParent(oppositeLink: KProperty1<T, R?>, dbPropertyName: String? = null,
                                                         dbOppositePropertyName: String? = null): XdToOneLink<R, T, T> =
    XdParentLink({ typedEntityTypeOf(T::class.java) }, dbPropertyName, dbOppositePropertyName ?: oppositeLink.name, false)

/** The parent's link to its children, whose parent link is [oppositeLink]. */
inline fun <R : XdEntity, reified T : XdEntity> xdChildren0_N(oppositeLink: KProperty1<T, R?>, dbPropertyName: String? = null,
                                                              dbOppositePropertyName: String? = null): XdToManyLink<R, T> =
    XdToManyLink({ typedEntityTypeOf(T::class.java) }, dbPropertyName, dbOppositePropertyName ?: oppositeLink.name,
        XdLinkEnd.ZERO_OR_MORE, false, OnDeletePolicy.CASCADE, OnDeletePolicy.CLEAR)

inline fun <R : XdEntity, reified T : XdEntity> xdChild0_1(oppositeLink: KProperty1<T, R?>, dbPropertyName: String? = null,
                                                           dbOppositePropertyName: String? = null): XdToOneLink<R, T, T?> =
    XdToOneLink({ typedEntityTypeOf(T::class.java) }, dbPropertyName, dbOppositePropertyName ?: oppositeLink.name,
        XdLinkEnd.ZERO_OR_ONE, false, OnDeletePolicy.CASCADE, OnDeletePolicy.CLEAR)

inline fun <R : XdEntity, reified T : XdEntity> xdChild1(oppositeLink: KProperty1<T, R?>, dbPropertyName: String? = null,
                                                         dbOppositePropertyName: String? = null): XdToOneLink<R, T, T> =
    XdToOneLink({ typedEntityTypeOf(T::class.java) }, dbPropertyName, dbOppositePropertyName ?: oppositeLink.name,
        XdLinkEnd.ONE, false, OnDeletePolicy.CASCADE, OnDeletePolicy.CLEAR)

@JvmName("xdLink0_1_single")
inline fun <R : XdEntity, reified T : XdEntity> xdLink0_1(oppositeLink: KProperty1<T, R?>, dbPropertyName: String? = null,
                                                          dbOppositePropertyName: String? = null,
                                                          onDelete: OnDeletePolicy = OnDeletePolicy.CLEAR,
                                                          onTargetDelete: OnDeletePolicy = OnDeletePolicy.CLEAR): XdToOneLink<R, T, T?> =
    xdLink0_1_opposite_single(oppositeLink, dbPropertyName, dbOppositePropertyName, onDelete, onTargetDelete)

@JvmName("xdLink1_single")
inline fun <R : XdEntity, reified T : XdEntity> xdLink1(oppositeLink: KProperty1<T, R?>, dbPropertyName: String? = null,
                                                        dbOppositePropertyName: String? = null,
                                                        onDelete: OnDeletePolicy = OnDeletePolicy.CLEAR,
                                                        onTargetDelete: OnDeletePolicy = OnDeletePolicy.CLEAR): XdToOneLink<R, T, T> =
    xdLink1_opposite_single(oppositeLink, dbPropertyName, dbOppositePropertyName, onDelete, onTargetDelete)

/** A link whose [onDeletePolicy] says what becomes of it when its target is deleted. */
fun <R : XdEntity, T : XdEntity> xdLink0_1(entityType: XdEntityType<T>, onDeletePolicy: OnDeletePolicy): XdToOneLink<R, T, T?> =
    xdLink0_1(entityType, null, OnDeletePolicy.FAIL, onDeletePolicy)
