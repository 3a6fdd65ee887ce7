package jetbrains.youtrack.api.notifications

/**
 * The values a notification is rendered from.
 */
interface NotificationData
