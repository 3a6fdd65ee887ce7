/*
 * Spring bean "issueFolderProjectsProvider" that wraps a raw folder entity as XdIssueFolder and
 * returns its queryProjects as a raw entity iterable.
 */
package jetbrains.charisma.plugin

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.persistent.IssueFolderProjectsProvider
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import kotlinx.dnq.toXd
import org.springframework.stereotype.Component

@Component("issueFolderProjectsProvider")
class IssueFolderProjectsProviderImpl : IssueFolderProjectsProvider {
  override fun getQueryProjects(folder: Entity): Iterable<Entity> {
    return folder.toXd<XdIssueFolder>().queryProjects.entityIterable
  }
}
