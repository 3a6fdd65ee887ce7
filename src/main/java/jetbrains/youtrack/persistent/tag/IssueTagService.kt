/*
 * Extension functions on XdIssue that read and change a user's star tag, the tag that marks an
 * issue as watched. explicitTags returns the issue's tags the logged-in user may read, leaving out
 * that user's star. watch and unwatch add or remove the star, and hasStar tests for it. Each of
 * these looks the star up through starService for the given user.
 */
package jetbrains.youtrack.persistent.tag

import jetbrains.charisma.persistent.issueFolders.starService
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.youtrack.core.annotations.ApiDoc
import jetbrains.youtrack.core.annotations.ApiMethod
import jetbrains.youtrack.core.annotations.ApiScope
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.persistent.XdIssueTag
import jetbrains.youtrack.persistent.security.perRequestSecurityCache
import jetbrains.youtrack.persistent.tags
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.contains

val XdIssue.explicitTags: List<XdIssueTag>
    get() {
        val user = xdLoggedInUser
        return getExplicitTags(user) { starService.findStar(user) }
    }

/**
 * If no tag passes the READ check, startGetter is never called, so no star lookup happens.
 */
private fun XdIssue.getExplicitTags(user: XdUser, startGetter: () -> XdIssueTag?): List<XdIssueTag> {
    var star: XdIssueTag? = null
    var starUninitialized = true
    val result = tags.asIterable().filter {
        if (!it.isAccessible(Operation.READ, user, perRequestSecurityCache)
        ) return@filter false

        // the star tag is looked up lazily, once, on the first readable tag
        if (starUninitialized) {
            star = startGetter()
            starUninitialized = false
        }
        it != star
    }
    // When nothing passes the filter, the shared emptyList() instance is returned instead of the
    // new empty list.
    return if (result.isEmpty()) emptyList() else result
}

fun XdIssue.unwatch(user: XdUser = xdLoggedInUser) {
    val star = starService.findStar(user)
    if (star != null) {
        tags.remove(star)
    }
}

fun XdIssue.hasStar(user: XdUser): Boolean {
    val tag = starService.findStar(user)
    return tag != null && tags.contains(tag)
}

@ApiMethod(name = "isStarred", scopes = [ApiScope.WORKFLOW])
@ApiDoc("If the current user has added the star tag to watch the issue, this property is `true`.")
fun XdIssue.hasStar(): Boolean = hasStar(xdLoggedInUser)

fun XdIssue.watch(user: XdUser = xdLoggedInUser) {
    // Guests never get a star. For other users findOrCreateStar may create one, and a null result
    // leaves the issue's tags unchanged.
    if (user.isGuest) return
    val star = starService.findOrCreateStar(user)
    if (star != null) {
        tags.add(star)
    }
}
