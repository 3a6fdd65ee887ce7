/*
 * Builds the shortcut settings view by looking up each named shortcut in keyContainer and wrapping
 * it as a Shortcut, with the title taken from the Shortcuts instance.
 */
package jetbrains.youtrack.config

import jetbrains.charisma.shortcuts.Shortcuts
import jetbrains.charisma.ssl.keystore.keyContainer
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.mps.webr.htmlComponent.runtime.IKeyStrokeMapping
import jetbrains.mps.webr.htmlComponent.runtime.LocalizedKeyStroke
import jetbrains.mps.webr.runtime.util.UserAgentUtil
import jetbrains.mps.webr.runtime.util.UserBrowser
import jetbrains.mps.webr.runtime.util.UserOS
import jetbrains.youtrack.gaprest.util.SingletonEntity

open class ShortcutsConfig(internal var instance: Shortcuts? = null) : SingletonEntity() {
  open val title: String by readOnlyDelegate {
    instance!!.title
  }
  open val shortcuts: List<Shortcut> by readOnlyDelegate {
    instance!!.shortcuts.map {
      // The cast assumes every name resolves to a LocalizedKeyStroke.
      Shortcut(keyContainer.getKeyStroke(it.name) as LocalizedKeyStroke)
    }
  }
}

/**
 * Browser and OS default to the current user agent, and first throws when the list is null or
 * nothing matches.
 */
internal fun List<IKeyStrokeMapping>?.firstApplicable(browser: UserBrowser = UserAgentUtil.getUserBrowser(), os: UserOS = UserAgentUtil.getUserOS()): IKeyStrokeMapping = this!!.first { it.isApplicable(os, browser) }
