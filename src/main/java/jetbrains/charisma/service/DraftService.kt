package jetbrains.charisma.service

import jetbrains.charisma.persistent.draft.DraftFlushException
import jetbrains.youtrack.core.LogicException
import jetbrains.youtrack.core.flush
import jetbrains.youtrack.core.persistent.issue.XdIssue
import org.springframework.stereotype.Service

/**
 * Reports drafts: a draft issue becomes an issue of its project.
 */
@Service("draftService")
open class DraftService {
    /**
     * The draft leaves its owner's drafts and is created now; the flush gives it its number. A logic error of the
     * flush comes as a DraftFlushException.
     */
    open fun reportDraft(issue: XdIssue): XdIssue {
        issue.draftOwner = null
        issue.created = System.currentTimeMillis()
        try {
            flush()
        } catch (e: LogicException) {
            throw DraftFlushException(e)
        }
        return issue
    }
}
