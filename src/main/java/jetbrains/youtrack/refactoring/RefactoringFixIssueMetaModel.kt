/*
 * Clears the metaIssue, subtasks and issueLinks2 links from each issue-type entity and deletes
 * every IssueLink entity, working directly on the store. Each step runs in its own transaction,
 * because requireTnx returns false.
 */
package jetbrains.youtrack.refactoring

import jetbrains.exodus.entitystore.PersistentStoreTransaction
import jetbrains.exodus.entitystore.iterate.EntitiesOfTypeIterable
import jetbrains.exodus.query.QueryEngine
import jetbrains.youtrack.spring.runtime.ServiceLocator
import jetbrains.youtrack.core.legacy.transactional
import jetbrains.youtrack.core.persistent.YouTrackQueryEngine
import jetbrains.youtrack.core.persistent.persistentEntityStore
import mu.KLogging

class RefactoringFixIssueMetaModel : XdRefactoring() {
    override fun requireTnx(): Boolean = false

    override fun apply() {
        // The query engine supplies the store's issue entity type name.
        val qe: YouTrackQueryEngine = ServiceLocator.getBean("queryEngine") as QueryEngine as YouTrackQueryEngine

        logger.info("clearing links to metaIssue, subtasks, issueLinks2")
        persistentEntityStore.executeInTransaction { tnx ->
            EntitiesOfTypeIterable(tnx as PersistentStoreTransaction, qe._issueType()).forEach {
                it.deleteLinks("metaIssue")
                it.deleteLinks("subtasks")
                it.deleteLinks("issueLinks2")
            }
        }

        logger.info("deleting all IssueLink")
        persistentEntityStore.executeInTransaction { txn -> (txn as PersistentStoreTransaction).getAll("IssueLink").forEach { it.delete() } }

        // This runs only if both store transactions finished without throwing.
        transactional {
            markApplied()
        }
    }

    companion object: KLogging()
}
