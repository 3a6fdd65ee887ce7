/*
 * Presents one localized keystroke as a shortcut whose keystroke list holds exactly one entry,
 * built from the mapping for the current browser and OS.
 */
package jetbrains.youtrack.config

import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.mps.webr.htmlComponent.runtime.KeyStrokeMapping
import jetbrains.mps.webr.htmlComponent.runtime.LocalizedKeyStroke
import jetbrains.youtrack.gaprest.util.SingletonEntity

open class Shortcut(internal var item: LocalizedKeyStroke? = null) : SingletonEntity() {
  open val name: String? by readOnlyDelegate {
    item!!.name
  }
  open val description: String? by readOnlyDelegate {
    item!!.description
  }
  open val keyStrokes: List<KeyStroke> by readOnlyDelegate {
    // The cast fails for any other mapping type, and the full mapping list is handed on for the
    // name fallback.
    val mapping = item!!.mappings.firstApplicable() as KeyStrokeMapping
    listOf(KeyStroke(mapping.key, item!!.mappings))
  }
}
