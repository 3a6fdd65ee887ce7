/*
 * Names a LocalizedKeyStroke MoveToProjects and binds it to SHIFT plus TAB through
 * MoveToProjectsKey, passing no OS argument.
 */
package jetbrains.charisma.shortcuts

import jetbrains.mps.webr.htmlComponent.runtime.LocalizedKeyStroke

object MoveToProjectsKeyStroke : (LocalizedKeyStroke) -> Unit {
  override fun invoke(keyStroke: LocalizedKeyStroke) {
    keyStroke.name = "MoveToProjects"
    keyStroke.bind(key = MoveToProjectsKey)
  }
}
