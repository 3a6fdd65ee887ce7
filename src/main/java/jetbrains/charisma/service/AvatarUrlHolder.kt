package jetbrains.charisma.service

import jetbrains.youtrack.core.persistent.XdNotificationsConfig

/**
 * The address of an avatar image served with the application's static files.
 */
open class AvatarUrlHolder(private val fileName: String) {
    val url: String get() = XdNotificationsConfig.get().baseUrl.orEmpty().trimEnd('/') + "/static/avatars/" + fileName
}
