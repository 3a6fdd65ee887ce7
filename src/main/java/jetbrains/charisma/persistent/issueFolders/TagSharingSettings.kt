/*
 * Exposes a tag's sharing settings through the resource layer. The base settings receive the
 * database names of the tag's permitted-user and permitted-group links, and this class adds a
 * permissionBasedTagAccess flag. Update rights depend on tag security allowing the tag to be
 * shared.
 */
package jetbrains.charisma.persistent.issueFolders

import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistent.visibility.SharingSettings
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.SecondarySerializer
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.boolean
import jetbrains.youtrack.persistent.XdIssueTag
import jetbrains.youtrack.persistent.security.tagSecurity

import kotlinx.dnq.util.getDBName

// Sharing settings backed by the links of the users and groups that may use the tag
@SecondarySerializer
open class TagSharingSettings : SharingSettings(XdIssueTag::permittedTagUsers.getDBName(), XdIssueTag::permittedTagGroups.getDBName()) {
    override val xdEntity by entityDelegate<XdIssueTag>()

    var permissionBasedTagAccess by boolean()

    override fun canUpdate(): Boolean {
        return tagSecurity.canShare(xdEntity)
    }

    override fun updateFrom(that: Entity) {
        super.updateFrom(that)
        // The base update runs first, and then only the flag is copied from the incoming entity.
        apply(that, TagSharingSettings::permissionBasedTagAccess)
    }
}
