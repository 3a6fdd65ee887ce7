// Stand-in for the kotlinx.dnq ORM layer (outside code): links whose opposite end holds a single entity.
package kotlinx.dnq.link

import kotlinx.dnq.XdEntity
import kotlinx.dnq.util.typedEntityTypeOf
import kotlin.reflect.KProperty1

/**
 * Both delete policies default to CLEAR in these stubs, while kotlinx.dnq link delegates default
 * both onDelete and onTargetDelete to FAIL.
 */
inline fun <R : XdEntity, reified T : XdEntity> xdLink0_N_opposite_single(oppositeLink: KProperty1<T, R?>, dbPropertyName: String? = null,
                                                                          dbOppositePropertyName: String? = null,
                                                                          onDelete: OnDeletePolicy = OnDeletePolicy.CLEAR,
                                                                          onTargetDelete: OnDeletePolicy = OnDeletePolicy.CLEAR): XdToManyLink<R, T> =
    XdToManyLink({ typedEntityTypeOf(T::class.java) }, dbPropertyName, dbOppositePropertyName ?: oppositeLink.name,
        XdLinkEnd.ZERO_OR_MORE, false, onDelete, onTargetDelete)

inline fun <R : XdEntity, reified T : XdEntity> xdLink0_1_opposite_single(oppositeLink: KProperty1<T, R?>, dbPropertyName: String? = null,
                                                                          dbOppositePropertyName: String? = null,
                                                                          onDelete: OnDeletePolicy = OnDeletePolicy.CLEAR,
                                                                          onTargetDelete: OnDeletePolicy = OnDeletePolicy.CLEAR): XdToOneLink<R, T, T?> =
    XdToOneLink({ typedEntityTypeOf(T::class.java) }, dbPropertyName, dbOppositePropertyName ?: oppositeLink.name,
        XdLinkEnd.ZERO_OR_ONE, false, onDelete, onTargetDelete)

inline fun <R : XdEntity, reified T : XdEntity> xdLink1_opposite_single(oppositeLink: KProperty1<T, R?>, dbPropertyName: String? = null,
                                                                        dbOppositePropertyName: String? = null,
                                                                        onDelete: OnDeletePolicy = OnDeletePolicy.CLEAR,
                                                                        onTargetDelete: OnDeletePolicy = OnDeletePolicy.CLEAR): XdToOneLink<R, T, T> =
    XdToOneLink({ typedEntityTypeOf(T::class.java) }, dbPropertyName, dbOppositePropertyName ?: oppositeLink.name,
        XdLinkEnd.ONE, false, onDelete, onTargetDelete)
