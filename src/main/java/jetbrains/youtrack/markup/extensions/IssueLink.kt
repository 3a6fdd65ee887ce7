/*
 * Builds the link for an issue reference. Its init sets the title to the readable issue ID and the
 * destination from getUrl, passing the negated absoluteUrls flag of the processing context. Every
 * read of attributesMap builds a fresh map, adding the issue-resolved class for resolved issues.
 */
package jetbrains.youtrack.markup.extensions

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.markup.markdownProcessingContext
import jetbrains.youtrack.persistent.isAccessible

class IssueLink(entity: XdIssue) : ParametrizedEntityLink<XdIssue>(entity) {
    override val attributesMap: Map<String, String>
        get() = hashMapOf(
            "href" to destination,
            "title" to entity.summary.toString(),
            "data-issue-id" to entity.entity.toIdString()
        ).apply {
            if (entity.isResolved) {
                put("class", "issue-resolved")
            }
        }

    /**
     * This is evaluated lazily once, and navigable simply mirrors it.
     */
    override val accessible by lazy {
        entity.isAccessible(Operation.READ)
    }

    override val navigable by lazy {
        accessible
    }

    init {
        destination = entity.getUrl(!markdownProcessingContext.absoluteUrls)
        title = entity.idReadable
    }
}
