/*
 * Exposes a stored comment template as an API entity with an owner, a text and two
 * sharing-settings views over the same record. Each view is bound to a different pair of user and
 * group link names, so read sharing and update sharing are edited through one class. Read and
 * update permission checks defer to the record's own access test for the matching operation.
 * Incoming changes enter through updateFrom, which copies owner and text and forwards nested
 * sharing settings only when the source supplies them.
 */
package jetbrains.charisma.persistence.user

import jetbrains.charisma.main.entityDelegate
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.error.BadEntityTypeException
import jetbrains.gap.resource.metadata.editableDelegate
import jetbrains.gap.resource.metadata.text
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.helpers.parent_many
import jetbrains.youtrack.gaprest.db.util.applyLink
import jetbrains.youtrack.gaprest.db.util.tryGetId
import jetbrains.youtrack.persistent.comment.XdCommentTemplate
import jetbrains.youtrack.persistent.comment.isAccessible
import kotlinx.dnq.util.getDBName

open class CommentTemplate : DatabaseEntity() {

    override val xdEntity: XdCommentTemplate by entityDelegate()

    /**
     * The owner is tied to the User's commentTemplates collection through parent_many rather than
     * stored as a plain field.
     */
    var owner: User? by parent_many(User::commentTemplates)

    // Wraps the same entity, exposing its read-permission links
    open val readSharingSettings: CommentTemplateSharingSettings by editableDelegate {
        XodusDatabase.wrap(CommentTemplateSharingSettings::class, entity, XdCommentTemplate::permittedReadUsers.getDBName(), XdCommentTemplate::permittedReadUserGroups.getDBName())
    }

    // Wraps the same entity, exposing its update-permission links
    open val updateSharingSettings: CommentTemplateSharingSettings by editableDelegate {
        XodusDatabase.wrap(CommentTemplateSharingSettings::class, entity, XdCommentTemplate::permittedUpdateUsers.getDBName(), XdCommentTemplate::permittedUpdateUserGroups.getDBName())
    }

    var text: String? by text()

    /**
     * This gives the same UPDATE check as canUpdate, but as a readable property.
     */
    open val isUpdatable: Boolean
        get() = xdEntity.isAccessible(Operation.UPDATE)

    override fun isAccessible(): Boolean = xdEntity.isAccessible(Operation.READ)

    override fun canUpdate(): Boolean = xdEntity.isAccessible(Operation.UPDATE)

    override fun updateFrom(that: Entity) {
        // A mismatched type is rejected before any field is applied, so this entity stays
        // unchanged when the check fails.
        if (that !is CommentTemplate) {
            throw BadEntityTypeException(that::class.java, CommentTemplate::class.java,
                "The API encountered an error when processing entity ${that.tryGetId()}, possibly because of a type mismatch.")
        }
        applyLink(that, CommentTemplate::owner)
        apply(that, CommentTemplate::text)
        // Sharing settings are only touched when the incoming entity provides them, so a partial
        // update keeps the existing permissions.
        if (that.provides(CommentTemplate::readSharingSettings)) {
            readSharingSettings.updateFrom(that.readSharingSettings)
        }
        if (that.provides(CommentTemplate::updateSharingSettings)) {
            updateSharingSettings.updateFrom(that.updateSharingSettings)
        }
    }
}
