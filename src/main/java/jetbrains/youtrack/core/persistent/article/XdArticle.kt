/*
 * A knowledge base article with links to its project, reporter, parent and child articles and
 * mentions, and a lookup by readable id that splits the id back into project key and number the
 * same way idReadable builds it.
 */
package jetbrains.youtrack.core.persistent.article

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.persistent.XdProjectDocument
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.XdIssueComment
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.query.and
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.query
import kotlinx.dnq.xdBlobStringProp
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdIntProp
import kotlinx.dnq.xdLink0_1
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.xdLink1
import kotlinx.dnq.xdLongProp
import kotlinx.dnq.xdParent
import kotlinx.dnq.xdStringProp

/**
 * A knowledge base article: a project document numbered within its project, read as "ABC-A-12", placed under an
 * optional parent article among its siblings by [ordinal].
 */
class XdArticle(entity: Entity) : XdBaseArticle(entity), XdProjectDocument {
    companion object : XdNaturalEntityType<XdArticle>("Article", TransientStoreContainer) {
        /**
         * The article with the readable id "KEY-A-N", or null when the project or number is unknown.
         */
        fun findByReadableId(id: String): XdArticle? {
            // The last "-A-" is taken: for "ABC-A-12" the separator is at index 3, so the key is
            // "ABC" and the number text is "12".
            val separator = id.lastIndexOf("-A-")
            // Zero or less means either no separator or an empty key, and both give null.
            if (separator <= 0) return null
            val project = XdProject.findByKey(id.substring(0, separator)) ?: return null
            // A tail that is not a number, as in "ABC-A-x", gives null.
            val number = id.substring(separator + 3).toLongOrNull() ?: return null
            return query((XdArticle::project eq project) and (XdArticle::numberInProject eq number)).firstOrNull()
        }
    }

    /**
     * As a child in the project's articles, the article is deleted together with its project.
     */
    override var project: XdProject by xdParent(XdProject::articles)

    override var reporter: XdUser by xdLink1(XdUser)

    override var summary by xdStringProp()

    override var description: String? by xdBlobStringProp()

    var numberInProject by xdLongProp()

    var created by xdLongProp()

    var updated by xdLongProp()

    var deleted by xdBooleanProp()

    var ordinal by xdIntProp()

    /**
     * Paired with childArticles, so setting the parent also updates the parent's list of children.
     */
    var parentArticle: XdArticle? by xdLink0_1(XdArticle::childArticles)

    val childArticles: XdMutableQuery<XdArticle> by xdLink0_N(XdArticle::parentArticle)

    /**
     * CLEAR on both sides: deleting either end removes only the link, not the other entity.
     */
    val mentionedInIssues: XdMutableQuery<XdIssue> by xdLink0_N(XdIssue::mentionedArticles,
        onDelete = OnDeletePolicy.CLEAR, onTargetDelete = OnDeletePolicy.CLEAR)

    val mentionedInIssueComments: XdMutableQuery<XdIssueComment> by xdLink0_N(XdIssueComment::mentionedArticles,
        onDelete = OnDeletePolicy.CLEAR, onTargetDelete = OnDeletePolicy.CLEAR)

    /**
     * Unlike the two links above, these have no inverse property on the target.
     */
    override val allMentionedIssues by xdLink0_N(XdIssue, onDelete = OnDeletePolicy.CLEAR, onTargetDelete = OnDeletePolicy.CLEAR)

    override val allMentionedArticles by xdLink0_N(XdArticle, onDelete = OnDeletePolicy.CLEAR, onTargetDelete = OnDeletePolicy.CLEAR)

    /**
     * For example, short name "ABC" and number 12 give "ABC-A-12"; findByReadableId parses this
     * form.
     */
    override val idReadable: String
        get() = "${project.shortName}-A-$numberInProject"
}
