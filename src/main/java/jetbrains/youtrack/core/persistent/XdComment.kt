/*
 * Declares the persisted shape of a comment, registered as the "Comment" entity type in the legacy
 * store. It covers the owning project document, its author and project, its creation and
 * last-update times and editor, optional text, a pin flag and attached files. Every property is
 * abstract, so a concrete subclass supplies the storage.
 */
package jetbrains.youtrack.core.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.core.persistent.XdProjectDocument
import jetbrains.youtrack.core.persistent.XdTextContainer
import jetbrains.youtrack.core.persistent.XdVisibilityEntity
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.query.XdQuery

abstract class XdComment(entity: Entity) : XdEntity(entity), XdVisibilityEntity, XdTextContainer {
    companion object : XdNaturalEntityType<XdComment>("Comment", LegacyStoreContainer)

    abstract val container: XdProjectDocument
    abstract val author: XdUser
    abstract var created: Long
    abstract var text: String?
    abstract var updated: Long
    abstract var updatedBy: XdUser?
    abstract val project: XdProject
    abstract val attachments: XdQuery<XdAttachment>
    abstract var isPinned: Boolean
}
