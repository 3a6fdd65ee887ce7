package jetbrains.youtrack.service

import jetbrains.youtrack.api.application.ThreadLocalToggle
import jetbrains.youtrack.core.persistent.issue.XdIssue
import kotlinx.dnq.query.XdQuery

/**
 * Keeps the clusters of issues linked as duplicates, and the votes of their roots, up to date.
 */
interface IssueDuplicateService {
    /**
     * While on, the current thread does no duplicate processing.
     */
    val disabled: ThreadLocalToggle

    val isDuplicatesProcessingEnabled: Boolean

    fun isDuplicateRoot(issue: XdIssue): Boolean

    fun getDuplicateCluster(root: XdIssue): XdQuery<XdIssue>

    fun updateDuplicateCluster(issue: XdIssue)

    fun updateVotesForDuplicates(issue: XdIssue)
}
