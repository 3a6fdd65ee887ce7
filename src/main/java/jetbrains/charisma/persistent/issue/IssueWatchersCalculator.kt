/*
 * Finds the users watching an issue, where watching means owning a tag whose name is the star
 * service's star name. One query covers the issue itself and the other covers the rest of its
 * duplicate cluster.
 */
package jetbrains.charisma.persistent.issue

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics
import jetbrains.charisma.persistent.issueFolders.starService
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.XdIssueTag
import jetbrains.youtrack.persistent.tags
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.emptyQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.exclude
import kotlinx.dnq.query.flatMapDistinct
import kotlinx.dnq.query.mapDistinct
import kotlinx.dnq.query.query

fun XdIssue.getWatchers(): XdQuery<XdUser> {
    return tags.query(XdIssueTag::name eq starService.starName).mapDistinct(XdIssueTag::owner)
}

fun XdIssue.getDuplicateWatchers(): XdQuery<XdUser> {
    // Reads the raw duplicateCluster value of the underlying entity and expects a non-null Long.
    val clusterId = PrimitiveAssociationSemantics.get(entity, "duplicateCluster", Long::class.java, null)!! as Long
    // a zero cluster id means the issue has no duplicates
    if (clusterId == 0L) {
        return XdUser.emptyQuery()
    } else {
        // Issues sharing this cluster id, minus this one, so stars on the issue itself are not
        // counted here.
        val duplicateIssues = XdIssue.query(XdIssue::duplicateCluster eq clusterId)
                .exclude(this)
        val duplicateIssueStars = duplicateIssues.flatMapDistinct(XdIssue::tags)
                .query(XdIssueTag::name eq starService.starName)
        // Owners of those star tags, each user listed once even if they starred several
        // duplicates.
        return duplicateIssueStars.mapDistinct(XdIssueTag::owner)
    }
}
