/*
 * Entity wrapper for a stored widget that can be embedded, backed by an XdWidget entity.
 */
package jetbrains.charisma.persistent.app

import jetbrains.charisma.main.entityDelegate
import jetbrains.gap.resource.SecondarySerializer
import jetbrains.youtrack.core.app.XdWidget
import jetbrains.youtrack.gaprest.db.DatabaseEntity

@SecondarySerializer
open class EmbeddingWidget : DatabaseEntity() {
    override val xdEntity: XdWidget by entityDelegate()

    /**
     * Returns true unconditionally, so this wrapper applies no per-entity access check.
     */
    override fun isAccessible(): Boolean = true
}
