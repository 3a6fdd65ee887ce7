package jetbrains.youtrack.eventSource

import java.util.concurrent.atomic.AtomicInteger
import jetbrains.youtrack.core.annotations.LocalScoped
import kotlin.math.min
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service
@LocalScoped
open class OnlineUsersCounter {

    private val onlineUsers = AtomicInteger(0)
    private val maxOnlineUsers = AtomicInteger(0)

    /**
     * Optional: with no such beans, nobody counts as online.
     */
    @Autowired(required = false)
    var onlineUsersAware: Collection<SubscribedUsersAware> = emptyList()

    val onlineUsersCount: Int
        get() = onlineUsers.get()

    val maxOnlineUsersCount: Int
        get() = maxOnlineUsers.get()

    /**
     * For example, 7 distinct users over 5 connections report 5.
     */
    internal fun invalidate() {
        // distinct subscribed users, capped by the number of open event source connections
        val online = onlineUsersAware.flatMap { it.onlineUsers }.toSet().size.let { min(it, eventSourceBus.getConnectionsCount().toInt()) }

        // The peak only grows and is never reset here. For example, runs of 5, 8 and 3 leave a
        // peak of 8.
        maxOnlineUsers.set(maxOf(maxOnlineUsers.get(), online))
        onlineUsers.set(online)
    }
}
