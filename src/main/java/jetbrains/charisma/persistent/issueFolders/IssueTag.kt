/*
 * Deprecated REST type registered as a secondary serializer; it behaves as Tag but binds its
 * entity as an XdIssueTag through the entity delegate.
 */
package jetbrains.charisma.persistent.issueFolders

import jetbrains.charisma.main.entityDelegate
import jetbrains.gap.resource.SecondarySerializer
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.persistent.XdIssueTag

/*
 * Use Tag instead
 */
@RestPublic
@Deprecated("Use Tag instead")
@SecondarySerializer
open class IssueTag : Tag() {
    override val xdEntity: XdIssueTag by entityDelegate(this)
}
