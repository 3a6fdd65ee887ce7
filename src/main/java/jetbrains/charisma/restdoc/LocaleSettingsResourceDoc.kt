/*
 * Supplies the fixed text that describes the locale settings resource as a whole; the builder
 * argument is unused.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object LocaleSettingsResourceDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder) =
        "This resource lets you work with the system language settings of your YouTrack service."
}
