@file:JvmName("IssueTextIndexHandlerKt")

package jetbrains.youtrack.persistent.listeners

import jetbrains.youtrack.core.persistent.issue.XdIssue

import kotlinx.dnq.xdLongProp
import kotlinx.dnq.util.hasChanges

/**
 * Holds the value from textIndexManager.incUpdatedTs() at the issue's last reindexed change.
 */
var XdIssue.textUpdated by xdLongProp()

// Skips drafts and changes that already touched textUpdated itself
internal val XdIssue.shouldReindex: Boolean
    get() = !this.isDraft && !this.hasChanges(XdIssue::textUpdated)
