/*
 * Adds extension properties to XdIssue: subtasks and duplicates are computed by the legacy
 * IssueImpl type from the raw entity, while draft owner and deleted flag are read through
 * getCachedValue, keyed by a prefix plus the issue's local id.
 */
package jetbrains.youtrack.persistent

import jetbrains.charisma.persistent.IssueImpl
import jetbrains.charisma.persistent.getCachedValue
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asQuery
import jetbrains.youtrack.core.persistent.issue.XdIssue

val XdIssue.subtasks: XdQuery<XdIssue>
  get() = ((with(XdIssue) { mpsType } as IssueImpl).getSubtasks(this.entity)).asQuery(XdIssue)

val XdIssue.duplicates: XdIssue?
  get() = ((with(XdIssue) { mpsType } as IssueImpl).getDuplicates(this.entity)).let({ entity: Entity? -> if (entity != null) XdIssue.wrap(entity) else null })

val XdIssue.cacheableDraftOwner: XdUser?
  get() = getCachedValue<XdUser?>("issueDraftOwner" + this.entityId.localId, { this.draftOwner })

/**
 * A null cached result counts as not deleted.
 */
val XdIssue.cacheableDeleted: Boolean
  get() = getCachedValue<Boolean>("issueDeleted" + this.entityId.localId, { this.deleted }) ?: false
