/*
 * Passes a database entity only if it is a draft issue that passes canAccess.
 */
package jetbrains.charisma.persistent

import jetbrains.youtrack.gaprest.db.DatabaseEntity

private object DraftFilter : (DatabaseEntity) -> Boolean {

    override fun invoke(it: DatabaseEntity): Boolean {
        // The cast throws for any entity that is not an Issue.
        val issue = it as Issue
        return issue.isDraft && issue.canAccess()
    }
}

val draftFilter: (DatabaseEntity) -> Boolean = DraftFilter
