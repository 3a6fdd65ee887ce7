/*
 * Wraps a raw comment entity in the database-entity class that matches its entity type, draft
 * comment or issue comment, and casts the wrapper to the shared comment base type.
 */
package jetbrains.charisma.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.persistent.XdDraftComment
import jetbrains.youtrack.persistent.XdIssueComment

object Comments {
  private val commentClassesMapping = hashMapOf<String, Class<out DatabaseEntity>>(
    XdDraftComment.entityType to DraftIssueComment::class.java,
    XdIssueComment.entityType to IssueComment::class.java
  )

  fun wrapComment(comment: Entity) = XodusDatabase.wrapWithTypeNames(commentClassesMapping, comment) as BaseIssueComment
}
