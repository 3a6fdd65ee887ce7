package jetbrains.youtrack.api.notifications

/**
 * A kind of event that users are notified about.
 */
interface NotificationCase
