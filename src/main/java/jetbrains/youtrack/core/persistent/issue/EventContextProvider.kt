package jetbrains.youtrack.core.persistent.issue

import jetbrains.youtrack.core.persistent.user.XdUser

/**
 * Who makes a change and when, as recorded with issue events.
 */
interface EventContextProvider {
    fun getCurrentUser(): XdUser?

    fun getCurrentTime(): Long
}
