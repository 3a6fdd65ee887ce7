/*
 * Maps stored entity types to channel wrapper classes. Spring supplies the registered pairs once
 * through the setter. Then wrap looks up an entity's type and builds the matching wrapper, or
 * returns null when none is registered.
 */
package jetbrains.charisma.persistent.channel

import org.springframework.beans.factory.annotation.Autowired

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.persistent.XdChannel
import jetbrains.youtrack.gaprest.db.XodusDatabase

import kotlinx.dnq.XdEntityType
import kotlinx.dnq.XdModel

import org.springframework.stereotype.Component

@Component("channelTypeMapping")
open class ChannelTypeMapping {

    private val mappings = HashMap<XdEntityType<*>, Class<out Channel>>()

    // no module of this build provides channel types, so none is required
    @Autowired(required = false)
    fun setMappingContainers(containers: Collection<ChannelTypeAware>) {
        val pairs = containers.map {
            it.persistentClass to it.gapClass
        }
        // Pairs are put in order, so a later container for the same entity type replaces an
        // earlier one.
        mappings.putAll(pairs)
    }

    fun wrap(it: Entity): Channel? {
        val type: String = it.type
        // Unknown entity types are treated as plain channels
        val entityType = XdModel.get(type)?.entityType ?: XdChannel.Companion
        val targetType = mappings.get(entityType)
        if (targetType != null) {
            return XodusDatabase.wrap<Channel>(targetType, it) as Channel
        }
        // Null when the type has no registered wrapper, which is also the case for every entity
        // when no containers were injected.
        return null
    }
}
