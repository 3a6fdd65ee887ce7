/*
 * Names a keystroke "CollapseExpandSidebar" and binds it to CollapseExpandSidebarKey; Backspace
 * alone is bound separately under DeleteIssue_Backspace.
 */
package jetbrains.charisma.shortcuts

import jetbrains.mps.webr.htmlComponent.runtime.LocalizedKeyStroke

internal object CollapseExpandSidebarKeyStroke : (LocalizedKeyStroke) -> Unit {
  override fun invoke(keyStroke: LocalizedKeyStroke) {
    keyStroke.name = "CollapseExpandSidebar"
    keyStroke.bind(key = CollapseExpandSidebarKey)
  }
}
