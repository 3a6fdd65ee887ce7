/*
 * Subscribes each newly added user to the saved queries provider, skipping users flagged as system
 * or service.
 */
package jetbrains.youtrack.persistent.listeners

import jetbrains.charisma.watchfolder.savedQueriesProvider
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.persistent.user.XdUser
import org.springframework.stereotype.Component

@Component
@LocalScoped
class CreateUserDefaultSavedQueriesListener : LocalXdListener<XdUser>() {
    override fun addedSync(added: XdUser) {
        if (!added.isSystem && !added.isService) {
            savedQueriesProvider.subscribe(added)
        }
    }
}
