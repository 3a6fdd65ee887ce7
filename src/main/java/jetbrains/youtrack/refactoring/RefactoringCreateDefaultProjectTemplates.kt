/*
 * Creates the default project templates through the ProjectTemplatesService bean, only while the
 * editable project templates feature flag is enabled.
 */
package jetbrains.youtrack.refactoring

import jetbrains.charisma.maintenance.featureFlags.editableProjectTemplatesFeatureFlag
import jetbrains.charisma.persistent.project.ProjectTemplatesService
import jetbrains.youtrack.api.application.applicationStartupStateHolder
import jetbrains.youtrack.spring.runtime.ServiceLocator

open class RefactoringCreateDefaultProjectTemplates : XdRefactoring() {
  override fun shouldApply(): Boolean = super.shouldApply() && editableProjectTemplatesFeatureFlag.isEnabled

  override fun apply() {
    if (!applicationStartupStateHolder.isApplicationFirstRun) {
      // beans are registered under the simple class name with a lower-cased first letter
      (ServiceLocator.getBean(ProjectTemplatesService::class.java.simpleName.replaceFirstChar { it.lowercase() }) as ProjectTemplatesService).createDefaultTemplates()
    }

    // Marked applied on a first run too, so templates are then never created by this refactoring.
    markApplied()
  }
}
