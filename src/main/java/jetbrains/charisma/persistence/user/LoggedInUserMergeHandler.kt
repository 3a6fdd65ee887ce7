/*
 * Keeps the request's principal valid when users are merged or deleted. Both callbacks share one
 * check that moves the principal to the surviving user if the departing user is the one logged in.
 */
package jetbrains.charisma.persistence.user

import jetbrains.youtrack.api.user.UserMergeHandler
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.loggedInUserOrNull
import jetbrains.youtrack.core.security.principalManager

import org.springframework.stereotype.Component

@Component
class LoggedInUserMergeHandler : UserMergeHandler {

    override val priority: Int = 100

    override fun userMerged(from: XdUser, into: XdUser) = replaceCurrentUser(from, into)

    override fun userDeleted(deleted: XdUser, successor: XdUser) = replaceCurrentUser(deleted, successor)

    private fun replaceCurrentUser(from: XdUser, into: XdUser) {
        // When nobody is logged in, null never equals from, so nothing changes.
        if (loggedInUserOrNull == from) {
            principalManager.setTemporaryServerPrincipal(into)
        }
    }
}
