/*
 * Adds a read-only issue property that lists the comments whose isPinned flag is true, queried
 * anew on each access.
 */
package jetbrains.youtrack.persistent

import jetbrains.youtrack.core.annotations.ApiDoc
import jetbrains.youtrack.core.annotations.ApiMethod
import jetbrains.youtrack.core.annotations.ApiSince
import jetbrains.youtrack.core.persistent.issue.XdIssue

import kotlinx.dnq.query.filter
import kotlinx.dnq.query.toList

@ApiMethod(scopes = [])
@ApiDoc("The set of comments that are pinned in the issue.")
@ApiSince("2024.1")
val XdIssue.pinnedComments: List<XdIssueComment>
    get() = comments.filter { it.isPinned.eq(true) }.toList()
