/*
 * Wraps one stored shortcuts JSON record for the REST layer. It exposes a required id, which
 * ShortcutSettings matches against the chosen server shortcuts, and an optional title.
 */
package jetbrains.charisma.persistent.globalSettings

import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.shortcuts.XdShortcutsJson
import jetbrains.gap.resource.metadata.string
import jetbrains.gap.resource.metadata.string_required
import jetbrains.youtrack.gaprest.db.DatabaseEntity

class ShortcutsDescriptor : DatabaseEntity() {
    override val xdEntity: XdShortcutsJson by entityDelegate()

    override val id: String by string_required()
    val title: String? by string()
}
