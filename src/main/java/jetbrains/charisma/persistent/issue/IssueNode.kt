/*
 * Represents one issue in a search-result tree as a read-only resource, keeping only the issue's
 * entity id and its parent's id. Summary and description highlight results are computed lazily
 * through read-only delegates, and each one re-resolves the issue inside the current transient
 * session. Because of that, these properties must be read while a session is open. The match and
 * ordering flags are fixed when the node is built and only passed through.
 */
package jetbrains.charisma.persistent.issue

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.charisma.persistent.queries.toTransientEntity
import jetbrains.exodus.entitystore.EntityId
import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.api.service.markupRenderFactory
import jetbrains.youtrack.core.persistent.XdTextContainer
import jetbrains.youtrack.core.persistent.issue.XdIssue

open class IssueNode(
        @get:JsonIgnore var issue: EntityId? = null,
        @get:JsonIgnore var parent: EntityId? = null,
        /*
        `matches` indicates whether the issue matches the search query
        */
        @get:JsonIgnore val _matches: Boolean = false,
        private val isOrdered: Boolean = false,
        private val summaryHighlightQuery: String? = null,
        private val descriptionHighlightQuery: String? = null
) : DelegateProvider<IssueNode>() {

    /**
     * Throws if `issue` is still null, so a node needs its issue id set before it is serialized or
     * looked up.
     */
    override val id: String
        get() = issue!!.toString()

    open val parentId: String?
        get() = parent?.let { it.toString() }

    private val issueEntity: XdIssue
        get() = XdIssue.naturalWrap(toTransientEntity(issue!!, DnqUtils.getCurrentTransientSession()))

    open val summaryTextSearchResult: TextSearchResult? by readOnlyDelegate {
        with(issueEntity) {
            val summary = summary
            // The summary result takes no third argument, while the description below passes 200.
            return@readOnlyDelegate TextSearchResult.getTextResult(summary, summaryHighlightQuery, null)
        }
    }

    // The description is matched against its plain text, with markup removed
    open val descriptionTextSearchResult: TextSearchResult? by readOnlyDelegate {
        with(issueEntity) {
            val description = description
            // With no description, the markup step is skipped and null goes to the text result.
            val markupText: String? = description?.let {
                markupRenderFactory.createBuilder().contextTextContainer(this).useSettingFromCurrentUserProfile().removeMarkup(this as XdTextContainer)
            }
            return@readOnlyDelegate TextSearchResult.getTextResult(markupText, descriptionHighlightQuery, 200)
        }
    }

    open val matches: Boolean by readOnlyDelegate {
        _matches
    }

    open val ordered: Boolean by readOnlyDelegate {
        isOrdered
    }

    /**
     * Every node reports itself accessible, so no per-node access check happens here.
     */
    override fun isAccessible(): Boolean {
        return true
    }

}
