/*
 * Exposes an issue's sseSubscription as a read-only value. The factory gives each parent issue its
 * own updater. The updater asserts access to the issue in assertUpdateAccess and builds an
 * event-source ticket in doGet.
 */
package jetbrains.charisma.persistent

import jetbrains.exodus.database.TransientEntity
import jetbrains.gap.resource.components.ReadOnlyResourceFactory
import jetbrains.gap.resource.components.EntityUpdater
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.eventSource.SseSubscription
import kotlin.reflect.KClass
import kotlin.reflect.KProperty1

internal class IssueSseSubscriptionUpdater(
    private val item: Issue
) : EntityUpdater<SseSubscription> {

    override fun assertUpdateAccess() {
        item.assertAccess()
    }

    /**
     * Each call makes a new ticket for the issue's entity and the logged-in user. The cast fails
     * if the user's entity is not a TransientEntity.
     */
    override fun doGet() = SseSubscription(
        issueListenerContainer.createEventSourceTicket(item.entity, loggedInUser.entity as TransientEntity)
    )

    override val baseType: KClass<out SseSubscription>
        get() = SseSubscription::class
}

/**
 * The issue's `sseSubscription`: each GET of it gives a new ticket.
 */
object IssueSseSubscriptionResourceFactory : ReadOnlyResourceFactory<Issue, SseSubscription> {
    override fun getSubResourceForEntity(parent: Issue, property: KProperty1<Issue, SseSubscription>, filter: ((Issue, Any?) -> Boolean)?): Any =
        IssueSseSubscriptionUpdater(parent)
}
