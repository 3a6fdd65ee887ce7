package jetbrains.youtrack.config

import jetbrains.charisma.shortcuts.Shortcuts
import jetbrains.charisma.ssl.keystore.keyContainer
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.mps.webr.htmlComponent.runtime.LocalizedKeyStroke
import jetbrains.youtrack.gaprest.util.SingletonEntity

open class ShortcutsConfig(internal var instance: Shortcuts? = null) : SingletonEntity() {
  open val title: String by readOnlyDelegate {
    instance!!.title
  }
  open val shortcuts: List<Shortcut> by readOnlyDelegate {
    instance!!.shortcuts.map {
      // Each stroke is looked up by name in keyContainer; the cast fails on null or on any other
      // stroke type.
      Shortcut(keyContainer.getKeyStroke(it.name) as LocalizedKeyStroke)
    }
  }
}
