/*
 * Exposes a user's id, login, full name and profile URL to the wiki renderer. It also decides
 * whether the current viewer may see that user.
 */
package jetbrains.youtrack.markup.wiki

import jetbrains.charisma.persistent.currentUser
import jetbrains.charisma.service.userProfileService
import jetbrains.charisma.wiki.WikiUserAdapter
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.security

class YouTrackWikiUserAdapter(val user: XdUser) : WikiUserAdapter {
    override val id: String
        get() = user.xdId

    /**
     * Chooses between the absolute and plain profile URL methods of userProfileService.
     */
    override fun getProfileUrl(absolute: Boolean): String {
        return if (absolute) userProfileService.getAbsoluteProfileUrl(user) else userProfileService.getProfileUrl(user)
    }

    override val login: String
        get() = user.login

    override val fullName: String
        get() = user.fullName

    /**
     * True if the current user has READ_USER_BASIC, or is this same user and has READ_PROFILE.
     * Because && binds tighter than ||, the second branch only applies to oneself.
     */
    override val isAccessible: Boolean
        get() = security.hasPermission(currentUser.get(), Permission.READ_USER_BASIC) ||
                currentUser.get() == user && security.hasPermission(currentUser.get(), Permission.READ_PROFILE)
}
