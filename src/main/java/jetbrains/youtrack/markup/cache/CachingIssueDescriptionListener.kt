/*
 * Rebuilds the markdown description cache synchronously for a non-draft markdown issue when it is
 * added, or updated with a changed description, a changed markup mode or by becoming reported.
 */
package jetbrains.youtrack.markup.cache

import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.persistent.listeners.LocalXdListener
import kotlinx.dnq.util.hasChanges
import mu.KLogging
import org.springframework.stereotype.Component

@Component
@LocalScoped
class CachingIssueDescriptionListener() : LocalXdListener<XdIssue>() {

    override fun addedSync(added: XdIssue) {
        if (added.usesMarkdown && !added.isDraft) {
            doCache(added)
        }
    }

    override fun updatedSync(old: XdIssue, current: XdIssue) {
        if (current.usesMarkdown && !current.isDraft &&
                (old.becomesReported || old.hasChanges(XdIssue::description) || old.hasChanges(XdIssue::usesMarkdown))) {
            doCache(current)
        }
    }

    /**
     * A failure while parsing or serializing is logged and clears the serialized tree, instead of
     * propagating out of the listener.
     */
    private fun doCache(issue: XdIssue) {
        try {
            issue.parseAndCacheDescriptionTree()
        } catch (e: Exception) {
            CachingIssueDescriptionListener.logger.error("Failed to build markdown cache for ${issue.idReadable}", e)
            issue.cachedDescription = null
        }
    }

    companion object : KLogging()
}
