/*
 * Serves XdWatchRule entities at the watchRules REST path as a root entity sequence backed by
 * gapStoreProvider, registered as a Spring component.
 */
package jetbrains.charisma.persistent.issueFolders

import javax.ws.rs.Path
import jetbrains.charisma.main.gapStoreProvider
import jetbrains.youtrack.gaprest.db.resource.XodusRootEntitySequenceResource
import jetbrains.youtrack.persistent.XdWatchRule
import org.springframework.stereotype.Component

@Path("watchRules") @Component public class WatchRulesResource : XodusRootEntitySequenceResource(gapStoreProvider, XdWatchRule.Companion)
