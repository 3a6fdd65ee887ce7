/*
 * Renames four reaction labels by passing each old-to-new pair to the inherited
 * convertReactionLabel, then marks the refactoring applied.
 */
package jetbrains.youtrack.refactoring

import mu.KLogging

class RefactoringConvertSomeReactionLabels : ConvertReactionLabelsRefactoringBase() {
  override fun apply() {
    mapOf(
      "okey" to "okay",
      "disturbed" to "surprised",
      "hello-hand" to "raised-hand",
      "zombie" to "mind-blown",
    ).forEach { (oldLabel, newLabel) -> convertReactionLabel(oldLabel, newLabel) }

    markApplied()
  }

  companion object: KLogging()
}
