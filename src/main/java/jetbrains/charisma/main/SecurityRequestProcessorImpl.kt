/*
 * Supplies the authentication and access hooks for the webr security processor. There is no guest
 * principal and REST is always permitted. Basic authentication is handed to the authentication
 * manager as a LoginContext. Access to persistent files is decided inside a transaction: the
 * "file" parameter is resolved, a thumbnail is judged by its source file, attachments need a
 * logged-in user who can access them, and any other persistent file is allowed.
 */
package jetbrains.charisma.main

import jetbrains.charisma.authentication.LoginContext
import jetbrains.charisma.persistent.getAuthenticationManager
import jetbrains.charisma.persistent.getCurrentUser
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityRemovedInDatabaseException
import jetbrains.mps.webr.runtime.url.RequestUri
import jetbrains.mps.webr.userManagement.runtime.SecurityRequestProcessor
import jetbrains.youtrack.core.legacy.transactional
import jetbrains.youtrack.core.persistent.XdPersistentFile
import jetbrains.youtrack.core.security.isAccessible
import jetbrains.youtrack.persistent.XdAttachmentThumbnail
import jetbrains.youtrack.persistent.XdBaseAttachment
import kotlinx.dnq.XdEntity
import kotlinx.dnq.toXd
import mu.KLogging
import webr.framework.controller.ControllerOperations

class SecurityRequestProcessorImpl : SecurityRequestProcessor() {
    override fun doGetGuestPrincipal(): Nothing? {
        return null
    }

    override fun isRestAllowed(requestUri: RequestUri?): Boolean {
        return true
    }

    override fun doBasicAuthentication(username: String, password: String): Any? {
        val context = LoginContext(username, password)
        return getAuthenticationManager().authorize(context)
    }

    override fun allowPersistentFileAccess(requestUri: RequestUri?): Boolean {
        return transactional<Boolean> { doAllowPersistentFileAccess() }
    }

    private fun doAllowPersistentFileAccess(): Boolean {
        val fileName = "file"
        val entity: Entity?
        try {
            entity = ControllerOperations.getEventParameter(fileName, Entity::class.java)
        } catch (e: EntityRemovedInDatabaseException) {
            return false
        }

        val xdEntity = entity?.toXd<XdEntity>()

        // A null entity also lands in the first branch, because null is not an XdPersistentFile,
        // so it is logged and denied.
        return when (xdEntity) {
            !is XdPersistentFile -> {
                logger.warn("Unexpected entity type requested for an attachment: $fileName")
                false
            }
            is XdAttachmentThumbnail -> canAccessAttachment(xdEntity.file)
            else -> canAccessAttachment(xdEntity)
        }
    }

    private fun canAccessAttachment(entity: XdPersistentFile?): Boolean {
        if (entity == null) return false
        return when (entity) {
            is XdBaseAttachment -> {
                // Anonymous requests are always refused for attachments, before any per-entity
                // check.
                if (!getCurrentUser().isPresent) {
                    false
                } else entity.isAccessible()
            }
            else -> true
        }
    }

    companion object : KLogging()
}
