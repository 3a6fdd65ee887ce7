/*
 * Marks entities deleted by setting a flag that implementers store, and leaves isExpired to each
 * implementer.
 */
package jetbrains.youtrack.persistent

interface XdLogicalDeleteEntity {

    var deleted: Boolean

    fun markDeleted() {
        deleted = true
    }

    fun unmarkDeleted() {
        deleted = false
    }

    fun isExpired(startTime: Long): Boolean

}
