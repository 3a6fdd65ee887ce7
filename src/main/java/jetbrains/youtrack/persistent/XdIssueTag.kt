package jetbrains.youtrack.persistent

import jetbrains.youtrack.core.persistent.issue.registerNameConstraint
import jetbrains.charisma.persistent.issueFolders.starService
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.persistent.article.XdBaseArticle
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.query
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdIntProp
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.xdLink1

/**
 * A tag of a user, put on issues and articles. The star is a tag too, and the only one that is
 * not explicit.
 */
class XdIssueTag(entity: Entity) : XdWatchFolder(entity) {
    companion object : XdNaturalEntityType<XdIssueTag>("IssueTag", TransientStoreContainer) {
        /**
         * The user's own tag of this name, else the first tag of this name the user can read.
         */
        fun find(user: XdUser, name: String): XdIssueTag? =
                user.tags.query(XdIssueTag::name eq name).firstOrNull() ?: user.findVisibleTags(name).firstOrNull()

        /**
         * The user's own tag of this name, made when the user has none.
         */
        fun findOrCreate(user: XdUser, name: String): XdIssueTag? =
                user.tags.query(XdIssueTag::name eq name).firstOrNull() ?: new {
                    this.owner = user
                    this.name = name
                }

        /**
         * Makes tag names checked by IssueTagNameConstraint on flush.
         */
        fun registerConstraint() = registerNameConstraint(entityType, IssueTagNameConstraint())
    }

    override var owner: XdUser by xdLink1(XdUser::tags)

    val issues: XdMutableQuery<XdIssue> by xdLink0_N(XdIssue::tags)

    val articles by xdLink0_N(XdBaseArticle::tags)

    var untagOnResolve by xdBooleanProp()

    var permissionBasedTagAccess by xdBooleanProp()

    var cssClass by xdIntProp()

    val permittedTagUsers by xdLink0_N(XdUser)

    val permittedTagGroups by xdLink0_N(XdUserGroup)

    override val explicit: Boolean
        get() = name != starService.starName
}
