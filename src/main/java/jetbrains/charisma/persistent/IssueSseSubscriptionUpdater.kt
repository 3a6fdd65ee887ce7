package jetbrains.charisma.persistent

import jetbrains.exodus.database.TransientEntity
import jetbrains.gap.resource.components.EntityUpdater
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.eventSource.SseSubscription
import kotlin.reflect.KClass

internal class IssueSseSubscriptionUpdater(
    private val item: Issue
) : EntityUpdater<SseSubscription> {

    /**
     * Update access is the same as access to the issue itself.
     */
    override fun assertUpdateAccess() {
        item.assertAccess()
    }

    /**
     * Each get creates a fresh event-source ticket for this issue and the logged-in user.
     */
    override fun doGet() = SseSubscription(
        issueListenerContainer.createEventSourceTicket(item.entity, loggedInUser.entity as TransientEntity)
    )

    override val baseType: KClass<out SseSubscription>
        get() = SseSubscription::class
}
