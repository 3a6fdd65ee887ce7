/*
 * A database-backed sort order whose move resolves the leading and moved entities and records an
 * optional move command. It then lets the subclass perform the move in doMove, and records a
 * reorder event through the GapContext when a key exists.
 */
package jetbrains.charisma.persistent.sortOrder

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.charisma.persistent.GapContext
import jetbrains.gap.resource.Entity
import kotlinx.dnq.XdEntity

abstract class EntityInDatabaseEnabledOrder<T : Entity, X : XdEntity> : EntityInDatabaseOrder<T, X>() {
    @get:JsonIgnore
    protected abstract val key: XdEntity?

    override fun move(arg: String?) {
        val parentXd = unwrapLeading()
        val insertedXd = unwrapMoved()
        val context = GapContext.getValue()
        if (arg != null) {
            context.addMoveCommand(insertedXd.entity, arg)
        }
        doMove(parentXd, insertedXd)
        // The reorder event is recorded only when key is non-null, but doMove has already run
        // either way.
        key?.let { key ->
            context.addReorderEvent(key.entity, parentXd?.entity, insertedXd.entity)
        }
    }

    protected abstract fun doMove(parentXd: X?, insertedXd: X)

    abstract fun unwrapLeading(): X?

    abstract fun unwrapMoved(): X
}
