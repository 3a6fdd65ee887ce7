/*
 * Holds in-memory maps from each issue tag id to its owner id and to its permitted read users,
 * loaded for every tag in start and afterwards kept current by IssueTagCacheListener. Getters
 * return null for a tag id not yet loaded.
 */
package jetbrains.youtrack.persistent.listeners

import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityId
import jetbrains.youtrack.api.application.AppLifecycleListener
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.persistent.XdIssueTag

import kotlinx.dnq.query.asSequence

import org.springframework.stereotype.Service

@Service
@LocalScoped
class IssueTagCache : AppLifecycleListener {
    internal val owners = ConcurrentHashMap<EntityId, EntityId>()
    internal val permittedReadUsers = ConcurrentHashMap<EntityId, List<Entity>>()

    override fun start() {
        super.start()
        XdIssueTag.all().asSequence().forEach {
            owners[it.entityId] = it.owner.entityId
            addPermittedReadUsers(it)
        }
    }

    fun getOwnerId(tag: XdIssueTag): EntityId? = owners[tag.entityId]

    fun getPermittedReadUsers(tag: XdIssueTag): List<Entity>? = permittedReadUsers[tag.entityId]

    internal fun updateOwner(tag: XdIssueTag) {
        owners[tag.entityId] = tag.owner.entityId
    }

    internal fun addPermittedReadUsers(tag: XdIssueTag) {
        // Replaces the stored list outright, so a tag with no readers maps to an empty list rather
        // than null.
        permittedReadUsers[tag.entityId] = tag.permittedReadUsers.entityIterable.toList().ifEmpty { Collections.emptyList() }
    }
}
