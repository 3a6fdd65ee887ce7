/*
 * Gives each newly added attachment a secret from SecretGenerationRegistrationHandler.newSecret()
 * before constraints are checked.
 */
package jetbrains.youtrack.persistent.listeners

import jetbrains.youtrack.core.persistent.SelfRegisteredXdListener
import jetbrains.youtrack.persistent.XdBaseAttachment
import jetbrains.youtrack.security.SecretGenerationRegistrationHandler
import kotlinx.dnq.util.getSafe
import org.springframework.stereotype.Component

@Component
class AttachmentSecretSetupListener : SelfRegisteredXdListener<XdBaseAttachment>() {

    override fun addedSyncBeforeConstraints(added: XdBaseAttachment) {
        // A secret supplied before the add is kept; a new one is generated only when none is
        // present.
        if (added.getSafe(XdBaseAttachment::secret) == null) {
            added.secret = SecretGenerationRegistrationHandler.newSecret()
        }
    }
}
