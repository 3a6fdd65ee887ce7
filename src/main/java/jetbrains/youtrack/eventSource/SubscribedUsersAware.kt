package jetbrains.youtrack.eventSource

import jetbrains.youtrack.core.persistent.user.XdUser

/**
 * A bean that knows which users hold a live event subscription; OnlineUsersCounter counts them.
 */
interface SubscribedUsersAware {
    val onlineUsers: Collection<XdUser>
}
