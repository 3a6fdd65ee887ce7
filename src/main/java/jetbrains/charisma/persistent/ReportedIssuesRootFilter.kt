/*
 * Keeps root entities that are non-draft issues passing canAccess, the reverse of draftFilter's
 * draft test.
 */
package jetbrains.charisma.persistent

import jetbrains.youtrack.gaprest.db.DatabaseEntity

private object ReportedIssuesRootFilter : (DatabaseEntity) -> Boolean {

    override fun invoke(it: DatabaseEntity): Boolean {
        // The cast throws for any entity that is not an Issue.
        val issue = it as Issue
        return !issue.isDraft && issue.canAccess()
    }
}

val reportedIssuesRootFilter: (DatabaseEntity) -> Boolean = ReportedIssuesRootFilter
