/*
 * Closes gaps in issue numbers for the projects named in a configuration parameter of
 * comma-separated projectKey:startNumber pairs. It runs only when that parameter is set, under a
 * temporary server principal that the finally block always unsets. Each valid project is
 * renumbered from its start in one unit of work, and the project's last used number is then
 * updated.
 */
package jetbrains.youtrack.refactoring

import jetbrains.charisma.main.config.ConfigurationParameter
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.issueNumberProvider
import jetbrains.youtrack.core.security.principalManager
import jetbrains.youtrack.persistent.XdUndefinedUser
import mu.KLogging

class RefactoringDefragmentIssueIds : XdRefactoring() {
  override fun shouldApply(): Boolean = ConfigurationParameter.getParameter(PARAMETER_NAME) != null

  override fun apply() {
    val user = XdUndefinedUser.get()
    try {
      principalManager.setTemporaryServerPrincipal(user)
      apply(ConfigurationParameter.getParameter(PARAMETER_NAME))
    } finally {
      principalManager.unsetTemporaryServerPrincipal()
    }
  }

  fun apply(projectKeysString: String?) {
    if (projectKeysString == null) {
      logger.error { "Parameter $PARAMETER_NAME is not set" }
      return
    }

    // For example "A:1,B:5" gives [[A, 1], [B, 5]]; an empty string gives [[""]], which fails the
    // size check below rather than the isEmpty check.
    val projectKeys = projectKeysString.split(",").map { it.split(":") }
    if (projectKeys.isEmpty()) {
      logger.warn { "No project keys specified" }
      return
    }
    if (projectKeys.any { it.size != 2 }) {
      logger.error { "Malformed parameter value, expected a comma-separated list of projectKey:startNumber" }
      return
    }

    for (keys in projectKeys) {
      val project = XdProject.findByKey(keys[0])
      if (project == null) {
        logger.warn { "Project ${keys[0]} not found" }
        continue
      }

      val from = try {
        keys[1].toLong()
      } catch (nfe: NumberFormatException) {
        logger.error { "Invalid start number ${keys[1]} for project ${keys[0]}" }
        continue
      }

      processIssuesForProject(project, from)
    }
  }

  private fun processIssuesForProject(project: XdProject, startFrom: Long) {
    var numberInProject = startFrom

    doUnit("%d Issues/IssueKeys processed in ${project.shortName}") {
      val entries = IssueNumberContainerIterable(project, numberInProject)
      var index = 0
      for (entry in entries) {
        if (entry.number > numberInProject) {
          logger.debug { "Assigning number $numberInProject to ${entry.entityType} with former number ${entry.number}" }
          entry.number = numberInProject
        }
        // With start 1 and numbers 1, 4, 7: 1 stays, 4 becomes 2 and 7 becomes 3; a number already
        // below the expected one is kept, and counting resumes after it.
        numberInProject = entry.number + 1
        // At most BULK_SIZE entries are handled per call, and the lambda returns that count to
        // doUnit.
        if (++index == BULK_SIZE) break
      }
      index
    }

    if (numberInProject != startFrom) {
      issueNumberProvider.setLastUsed(project, numberInProject - 1)
    }
  }

  companion object: KLogging() {
    private const val PARAMETER_NAME = "jetbrains.youtrack.refactoring.defragmentIssueIds"
    private const val BULK_SIZE = 1000
  }
}
