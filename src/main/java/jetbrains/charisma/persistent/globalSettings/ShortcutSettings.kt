/*
 * Exposes the server-wide keyboard shortcut choice as an entity. It lists every stored shortcuts
 * record as a descriptor and reports the selected id, reading "Default" when none is stored. An
 * update that supplies serverShortcuts must name a listed descriptor; that id is then stored and
 * ShortcutsUtil.applyCurrent() runs. Reading needs a logged-in user; updating needs the
 * ADMIN_UPDATE_APP permission.
 */
package jetbrains.charisma.persistent.globalSettings

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics
import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistent.getLoggedInUser
import jetbrains.charisma.persistent.security.hasPermission
import jetbrains.charisma.shortcuts.ShortcutsUtil
import jetbrains.gap.resource.Secured
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.teamsys.dnq.runtime.queries.QueryOperations
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.getLoggedInUserOrNull
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.exception.LocalizedBadRequestException
import jetbrains.youtrack.persistent.XdApplicationMetaData

class ShortcutSettings : DatabaseEntity(), Secured {

    override val xdEntity: XdApplicationMetaData by entityDelegate()

    /**
     * Built by querying all ShortcutsJSON entities and wrapping each one as a descriptor.
     * ShortcutSettingsResourceFactory serves this property as its own sub-resource.
     */
    val shortcuts: List<ShortcutsDescriptor> by readOnlyDelegate {
        QueryOperations.queryGetAll("ShortcutsJSON").map { XodusDatabase.wrap(ShortcutsDescriptor::class.java, it) }
    }.resource(ShortcutSettingsResourceFactory)

    val serverShortcuts: String
        get() {
            return PrimitiveAssociationSemantics.get(entity, "serverShortcuts", String::class.java, null) as String?
                ?: "Default"
        }

    override fun updateFrom(that: jetbrains.gap.resource.Entity) {
        // If the incoming entity does not supply serverShortcuts, the update changes nothing.
        if (that.provides(ShortcutSettings::serverShortcuts)) {
            val shortcutsId = (that as ShortcutSettings).serverShortcuts
            // The id is checked against the stored descriptors before anything is written. An
            // unknown id throws a bad request and leaves the stored choice unchanged.
            if (!shortcuts.any { it.id == shortcutsId }) {
                throw LocalizedBadRequestException("KeyboardShortcuts.shortcuts_not_found")
            }
            PrimitiveAssociationSemantics.set(entity, "serverShortcuts", shortcutsId, String::class.java)
            ShortcutsUtil.applyCurrent()
        }
    }

    override fun canAccess(): Boolean {
        return getLoggedInUserOrNull() != null
    }

    override fun canUpdate(): Boolean {
        return getLoggedInUser().hasPermission(Permission.ADMIN_UPDATE_APP)
    }
}
