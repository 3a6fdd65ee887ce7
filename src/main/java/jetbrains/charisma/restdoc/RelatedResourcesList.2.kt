package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.li

/**
 * Adds a single li item holding the System Settings link.
 */
val relatedResourcesList: GapDocStringBuilder.() -> Unit = {
    li {
        systemSettingsLink()
    }
}
