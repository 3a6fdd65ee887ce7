/*
 * Links a mention to a user's profile. Two lazily computed permission checks, each evaluated once
 * per instance, decide whether the viewer may follow the link or only see it.
 */
package jetbrains.youtrack.markup.extensions

import jetbrains.charisma.persistent.security.hasPermission
import jetbrains.charisma.service.userProfileService
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.getLoggedInUserOrNull
import jetbrains.youtrack.markup.markdownProcessingContext

class UserLink(entity: XdUser) : ParametrizedEntityLink<XdUser>(entity) {

    /**
     * Granted with READ_USER, or when the logged-in user is the linked user and has READ_PROFILE.
     */
    override val navigable by lazy {
        val user = getLoggedInUserOrNull();
        (user != null && user.hasPermission(Permission.READ_USER))
            || user == entity && user.hasPermission(Permission.READ_PROFILE)
    }

    override val accessible by lazy {
        val user = getLoggedInUserOrNull();
        (user != null && user.hasPermission(Permission.READ_USER_BASIC))
            || user == entity && user.hasPermission(Permission.READ_PROFILE)
    }

    /**
     * Built on each access, so it reflects the title and destination set in init.
     */
    override val attributesMap: Map<String, String> get() = mapOf(
        "href" to destination, "title" to title, "data-user-id" to entity.entity.toIdString()
    )

    init {
        this.title = entity.fullName
        // The context's absoluteUrls flag chooses between the absolute and relative profile URL.
        this.destination =
            if (markdownProcessingContext.absoluteUrls) userProfileService.getAbsoluteProfileUrl(entity) else userProfileService.getRelativeProfileUrl(entity)
    }

}
