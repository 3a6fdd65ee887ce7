/*
 * Abstract REST entity that ties a key, a widget link and settings text to a target entity of type
 * T. Before an update it finds the existing stored record by key and target. customFind needs a
 * key and returns null when there is no target. updateFrom copies the key, widget and settings
 * from the incoming entity, and requires key and widget only while the stored record is new.
 */
package jetbrains.charisma.persistent.app

import javax.ws.rs.BadRequestException

import jetbrains.charisma.main.entityDelegate
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.gap.resource.metadata.string
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.helpers.directed
import jetbrains.youtrack.gaprest.db.util.CustomFindableDatabaseEntity
import jetbrains.youtrack.gaprest.db.util.applyLink

import kotlinx.dnq.XdEntity

abstract class WidgetEmbedding<T : DatabaseEntity> : DatabaseEntity(), CustomFindableDatabaseEntity<WidgetEmbedding<T>> {
    var key: String? by string()
    var widget: EmbeddingWidget? by directed(EmbeddingWidget::class.java)
    var settings: String? by nullableDelegate { EmbeddingSettingsDelegate<T>() }

    override val xdEntity: XdAbstractWidgetEmbedding<*>   by entityDelegate()
    abstract val targetEntity: T?

    override fun customFind(): XdEntity? {
        // A missing key is rejected before the target entity is looked at
        val key = this.key ?: throw BadRequestException("'key' is required for embedding")
        // The lookup uses both the target's stored entity and the key, so one key under different
        // targets finds different records. A null target returns null before any lookup.
        return XdAbstractWidgetEmbedding.findByKey(
                targetEntity?.xdEntity ?: return null,
                key)
    }

    override fun providesCustomId() = provides(WidgetEmbedding<*>::key)

    override fun isAccessible() = true

    override fun updateFrom(that: Entity) {
        super.updateFrom(that)

        that as WidgetEmbedding<T>

        // Key and widget may be left out when updating an existing record, but not when creating
        // one.
        if (!that.provides(WidgetEmbedding<*>::key) && this.xdEntity.isNew) {
            throw BadRequestException("'key' is required for embedding")
        }
        apply(that, WidgetEmbedding<*>::key)

        if (!that.provides(WidgetEmbedding<*>::widget) && this.xdEntity.isNew) {
            throw BadRequestException("'widget' is required for embedding")
        }
        applyLink(that, WidgetEmbedding<*>::widget)

        apply(that, WidgetEmbedding<*>::settings)
    }
}
