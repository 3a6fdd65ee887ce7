/*
 * Links tags to articles, finds or creates tags and attaches them to issues, and lists tags by
 * name. addTag gets the tag from XdIssueTag.findOrCreate and adds the issue to the tag's issues
 * only if canTagUntagIssue, which asks tagSecurity.canUse, allows it. orderedTags takes the order
 * built by orderedTagsWithoutAccessibilityCheck and drops tags the receiver user cannot read.
 */
package jetbrains.youtrack.persistent

import jetbrains.youtrack.core.annotations.Access
import jetbrains.youtrack.core.annotations.ApiDoc
import jetbrains.youtrack.core.annotations.ApiProperty
import jetbrains.youtrack.core.annotations.ApiPropertyAccess
import jetbrains.youtrack.core.annotations.ApiScope
import jetbrains.youtrack.core.annotations.ApiSince
import jetbrains.youtrack.core.persistent.article.XdBaseArticle
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import jetbrains.charisma.persistent.issueFolders.starService
import jetbrains.youtrack.persistent.security.tagSecurity
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.ne
import kotlinx.dnq.query.query
import kotlinx.dnq.query.sortedBy
import kotlinx.dnq.xdLink0_N

/**
 * Deleting an article clears its tag links, while deleting a tag that is still linked to an
 * article fails.
 */
@ApiProperty(access = [ApiPropertyAccess(scope = ApiScope.WORKFLOW, access = Access.RW)])
@ApiDoc("The list of tags that are attached to the article.")
@ApiSince("2023.1")
val XdBaseArticle.tags: XdMutableQuery<XdIssueTag> by xdLink0_N(
    XdIssueTag::articles,
    onDelete = OnDeletePolicy.CLEAR,
    onTargetDelete = OnDeletePolicy.FAIL
)

fun XdIssue.addTag(tagName: String, user: XdUser = loggedInUser): XdIssueTag? {
    XdIssueTag.findOrCreate(user, tagName)?.let {
        // A non-null result does not mean the issue was tagged: the tag is returned even when this
        // check refuses the attachment.
        if (it.canTagUntagIssue(this, user)) {
            it.issues.add(this)
        }
        return it
    }

    // Reached only when findOrCreate yields null.
    return null
}

/**
 * Keeps every tag except the one named starService.starName.
 */
fun XdQuery<out XdIssueTag>.filterExplicit(): XdQuery<XdIssueTag> = query(XdIssueTag::name ne starService.starName)

fun XdUser.findVisibleTags(name: String): Sequence<XdIssueTag> = tagSecurity.filterReadAccessible(XdIssueTag.filter { it.name eq name }, this)

/**
 * Sorts queried tags by name and returns the tags readable to the receiver user.
 */
fun XdUser.orderedTags(own: XdQuery<out XdIssueTag>, notOwn: XdQuery<out XdIssueTag>): Sequence<XdIssueTag> =
    orderedTagsWithoutAccessibilityCheck(own, notOwn).filter { security.isAccessible(it, Operation.READ, this) }

/**
 * Own tags come first and notOwn tags follow after filterShared, each group sorted by name on its
 * own; a tag found by both queries appears twice.
 */
fun orderedTagsWithoutAccessibilityCheck(
    own: XdQuery<out XdIssueTag>,
    notOwn: XdQuery<out XdIssueTag>
): Sequence<XdIssueTag> = own.sortedBy(XdIssueTag::name).asSequence() + notOwn.filterShared().sortedBy(XdIssueTag::name).asSequence()

fun XdIssueTag.canTagUntagIssue(issue: XdIssue, user: XdUser = loggedInUser): Boolean = tagSecurity.canUse(this, issue, user)

fun XdIssueTag.untagIssue(issue: XdIssue) {
    issues.remove(issue)
}
