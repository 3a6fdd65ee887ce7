/*
 * Links a commit hash to a VCS change URL obtained for the context's issue. Destination is
 * assigned only when accessible is first read, so the href in attributesMap depends on that call
 * order.
 */
package jetbrains.youtrack.markup.extensions

import jetbrains.youtrack.spring.runtime.ServiceLocator
import jetbrains.youtrack.api.vcs.IssueVcsChangesLinksProvider
import jetbrains.youtrack.markup.markdownProcessingContext

class CommitLink(val sha: String) : EntityLink() {
    private val issueVcsChangesLinksProvider: IssueVcsChangesLinksProvider
        get() = ServiceLocator.getBean("issueVcsChangesLinksProvider") as IssueVcsChangesLinksProvider

    override val accessible: Boolean by lazy {
        val issue = markdownProcessingContext.issue
        val vcsLinks = issueVcsChangesLinksProvider
                .createLink(sha, issue!!)
        destination = vcsLinks ?: ""
        vcsLinks != null
    }

    override val navigable: Boolean by lazy {
        accessible
    }

    override val attributesMap: Map<String, String>
        get() = mapOf(
                "href" to destination,
                "target" to "_blank",
                "data-commit-id" to sha
        )

    init {
        title = sha
    }
}
