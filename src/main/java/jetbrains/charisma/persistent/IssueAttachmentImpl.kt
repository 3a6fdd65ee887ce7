package jetbrains.charisma.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.persistent.issue.XdIssue
import kotlinx.dnq.query.toList
import kotlinx.dnq.toXd

/**
 * The legacy class of the "IssueAttachment" entity type.
 */
open class IssueAttachmentImpl {
    companion object {
        /**
         * Moves every attachment of one issue to another.
         */
        fun moveAttachments(from: Entity, to: Entity) {
            val source = from.toXd<XdIssue>()
            val target = to.toXd<XdIssue>()
            source.attachments.toList().forEach {
                source.attachments.remove(it)
                target.attachments.add(it)
            }
        }
    }
}
