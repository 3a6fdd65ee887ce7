/*
 * Installs the supplied shortcuts once and records this under a fixed name.
 */
package jetbrains.youtrack.refactoring

import jetbrains.charisma.shortcuts.SuppliedShortcuts

class RefactoringInstallSuppliedShortcuts : XdRefactoring() {

    override fun apply() {
        SuppliedShortcuts.install()
        markApplied()
    }

    override val name: String = "Load & Install default shortcuts 1"
}
