/*
 * Parses and caches the description tree of markdown issues once the application reaches RUNNING,
 * but only if enabled was set before that change. The work is queued as a background job that
 * walks the matching issues in batches of 100 inside one transaction. A failure on a single issue
 * is logged and the walk moves on. A failure of the whole job is logged too, except
 * EntityRemovedInDatabaseException, which is swallowed silently.
 */
package jetbrains.youtrack.refactoring

import jetbrains.charisma.persistence.customfields.userActionJobProcessor
import jetbrains.charisma.persistent.CharismaJob
import jetbrains.exodus.entitystore.EntityRemovedInDatabaseException
import jetbrains.youtrack.api.application.ApplicationState
import jetbrains.youtrack.api.application.ApplicationStateListener
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.legacy.transactional
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.markup.cache.parseAndCacheDescriptionTree
import kotlinx.dnq.query.filter
import mu.KLogging
import org.springframework.stereotype.Component

@Component
@LocalScoped
class CacheIssueDescriptionTreeListener() : ApplicationStateListener {

    companion object : KLogging()

    /**
     * Read only when the state changes to RUNNING, so setting it later does not start the job.
     */
    var enabled = false

    override fun changed(newState: ApplicationState) {
        if (newState === ApplicationState.RUNNING && enabled) {
            userActionJobProcessor.queue(object : CharismaJob("RefactoringCacheIssueDescriptionTree") {
                override fun execute() {
                    try {
                        transactional {
                            // Only markdown issues that are not drafts are selected, as the live caching listener does.
                            val issues = XdIssue.all().filter { ((it.usesMarkdown eq true) and (it.draftOwner eq null)) }
                            issues.processInBatches("Markdown caching underway, processed %d issues", 100) {
                                try {
                                    it.refactor {
                                        // Issues removed since the query ran are skipped rather
                                        // than parsed.
                                        if (!isRemoved) {
                                            parseAndCacheDescriptionTree()
                                        }
                                    }
                                } catch (e: Exception) {
                                    logger.error("Failed to build issue markdown cache", e)
                                }
                            }
                        }
                    } catch (e: EntityRemovedInDatabaseException) {
                    } catch (e: Exception) {
                        logger.error("Failed to build issue markdown cache", e)
                    }
                }
            })
        }
    }
}
