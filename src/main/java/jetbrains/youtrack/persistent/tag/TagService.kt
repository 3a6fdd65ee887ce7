/*
 * Extension functions that manage a user's personal star tag on issues and articles, always
 * resolving that tag through starService. watch adds the star and creates it if needed, unwatch
 * removes it, and hasStar checks whether the entity's tags contain it. explicitTags lists an
 * issue's tags that the logged-in user can read, with that user's star left out.
 */
package jetbrains.youtrack.persistent.tag

import jetbrains.charisma.persistent.issueFolders.starService
import jetbrains.youtrack.core.annotations.ApiDoc
import jetbrains.youtrack.core.annotations.ApiMethod
import jetbrains.youtrack.core.annotations.ApiScope
import jetbrains.youtrack.core.annotations.ApiSince
import jetbrains.youtrack.core.persistent.article.XdBaseArticle
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.persistent.XdIssueTag
import jetbrains.youtrack.persistent.security.tagSecurity
import jetbrains.youtrack.persistent.tags

import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.contains

/**
 * Re-evaluated on every read, so the result follows whichever user is logged in at that moment.
 */
val XdIssue.explicitTags: List<XdIssueTag>
  get() {
    val user = loggedInUser
    return getExplicitTags(user) { starService.findStar(user) }
  }

// Tags readable by the user, without the user's own star; the star is looked up only once, on demand
private fun XdIssue.getExplicitTags(user: XdUser, startGetter: () -> XdIssueTag?): List<XdIssueTag> {
  var star: XdIssueTag? = null
  // A separate flag is needed because the star itself may legitimately be null, so null cannot
  // mean "not yet looked up".
  var computedStar = false
  val result = tags.asIterable().filter { tag ->
    tagSecurity.canReadIgnoreUpdateUser(tag, user).also { readable ->
      if (readable) {
        // The star is fetched at most once, and only when the first readable tag appears; if no
        // tag is readable, startGetter is never called.
        if (!computedStar) {
          computedStar = true
          star = startGetter()
        }
        // Only readable tags reach this check, so the star is dropped only when it would otherwise
        // have been returned.
        if (tag == star) return@filter false
      }
    }
  }
  // When every tag is filtered out, the standard empty list is returned instead of the newly built
  // one.
  return if (result.isEmpty()) emptyList() else result
}

fun XdIssue.unwatch(user: XdUser = loggedInUser) {
  starService.findStar(user)?.let { tags.remove(it) }
}

fun XdIssue.watch(user: XdUser = loggedInUser) {
  // Guests get no star, so no star tag is created for them.
  if (user.isGuest) return
  starService.findOrCreateStar(user)?.let { tags.add(it) }
}

fun XdIssue.hasStar(user: XdUser): Boolean {
  // A user with no star tag yet yields false without querying the tag set.
  return starService.findStar(user )?.let { issueTag -> tags.contains(issueTag) } ?: false
}

@ApiMethod("isStarred", scopes = [ApiScope.WORKFLOW])
@ApiDoc("If the current user has added the 'Star' tag to watch the issue, this property is `true`.")
fun XdIssue.hasStar(): Boolean = hasStar(loggedInUser)

fun XdBaseArticle.unwatch(user: XdUser = loggedInUser) {
  starService.findStar(user)?.let { tags.remove(it) }
}

fun XdBaseArticle.watch(user: XdUser = loggedInUser) {
  if (user.isGuest) return
  starService.findOrCreateStar(user)?.let { tags.add(it) }
}

fun XdBaseArticle.hasStar(user: XdUser): Boolean {
  return starService.findStar(user )?.let { issueTag -> tags.contains(issueTag) } ?: false
}

@ApiSince("2023.1")
@ApiMethod("isStarred", scopes = [ApiScope.WORKFLOW])
@ApiDoc("If the current user has added the 'Star' tag to watch the article, this property is `true`.")
fun XdBaseArticle.hasStar(): Boolean = hasStar(loggedInUser)
