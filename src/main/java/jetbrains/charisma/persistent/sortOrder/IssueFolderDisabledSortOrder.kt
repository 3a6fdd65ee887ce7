/*
 * A disabled sort order specialised to Issue resources and XdIssue entities.
 */
package jetbrains.charisma.persistent.sortOrder

import jetbrains.charisma.persistent.Issue
import jetbrains.youtrack.core.persistent.issue.XdIssue

open class IssueFolderDisabledSortOrder : EntityInDatabaseDisabledOrder<Issue, XdIssue>()
