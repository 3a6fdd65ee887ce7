/*
 * Resolves a folder id string into a tag, saved query or project that the caller may see. findById
 * lowercases the id and routes it by prefix: a tag prefix goes to the tag type's fromId, a
 * saved-query prefix goes to the saved-query type's fromId, and anything else is treated as a
 * project short name. fromId parses a trailing numeric local id and loads the entity by its store
 * type id. It returns the entity only when the name before the last dash matches and the folder is
 * accessible.
 */
package jetbrains.youtrack.persistent

import jetbrains.exodus.entitystore.EntityRemovedInDatabaseException
import jetbrains.exodus.entitystore.PersistentEntityId
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.persistentEntityStore
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.isAccessible
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.spring.controller.BaseApplication

import kotlinx.dnq.XdEntityType
import kotlinx.dnq.toXd

import mu.KLogging

object IssueFolders : KLogging() {
    fun findById(folderId: String?): XdIssueFolder? {
        val fqFolderId = folderId?.lowercase()
        if (fqFolderId.isNullOrEmpty()) return null
        return if (isTag(fqFolderId)) {
            // substring(4) drops the four-character prefix, so "$t$-bug-12" leaves "bug-12": the
            // name, a dash and the local id.
            XdIssueTag.fromId(fqFolderId.substring(4))
        } else if (isSavedQuery(fqFolderId)) {
            XdSavedQuery.fromId(fqFolderId.substring(4))
        } else {
            // An id without a prefix is looked up as a project key; an unknown key yields null and
            // an unreadable project throws.
            findReadableProject(fqFolderId)
        }
    }

    /**
     * Returns null when no project has the key, but throws SecurityException with a not-found
     * message when the project exists and the user lacks basic read permission, so callers must
     * handle both outcomes.
     */
    fun findReadableProject(shortName: String, user: XdUser = loggedInUser): XdProject? {
        val project = XdProject.findByKey(shortName) ?: return null
        if (!security.hasPermission(user, Permission.READ_PROJECT_BASIC, project)) {
            throw SecurityException(localizer.localizedMsg("Project.Project_with_key_{0}_is_not_found", shortName))
        }
        return project
    }

    private fun isSavedQuery(fqFolderId: String): kotlin.Boolean {
        return fqFolderId.startsWith("\$s\$-")
    }

    private fun isTag(fqFolderId: String): kotlin.Boolean {
        return fqFolderId.startsWith("\$t\$-")
    }

    fun <T : XdWatchFolder> XdEntityType<out T>.fromId(folderId: String): T? {
       return folderId.let {
           if (it.isEmpty()) {
                null
           } else {
               // A type id of -1 means the store does not know this entity type; that case, like a
               // missing dash, yields null.
               val typeId = persistentEntityStore.getEntityTypeId(entityType)
               // The last dash separates the name from the id, so names containing dashes still
               // parse: "my-tag-7" gives the name "my-tag" and the id "7".
               val dashIndex = folderId.lastIndexOf("-")
               if (typeId == -1 || dashIndex == -1) {
                   null
               } else {
                   val idStr = folderId.substring(dashIndex + 1)
                   val localId = try {
                       idStr.toInt()
                   } catch (e: NumberFormatException) {
                       logger.warn("Failed to parse WatchFolder id: $idStr")
                       // Request details are logged only when a request is bound to the current
                       // thread.
                       if (BaseApplication.getRequest() != null) {
                           logger.warn("Refferer ${BaseApplication.getNotNullRequest().getHeader("Referer")}")
                           logger.warn("Request: ${BaseApplication.getNotNullRequest().getRequestURI()}", e)
                       }
                       // Because let is inline, this return exits fromId itself, not just the
                       // lambda.
                       return null
                   }
                   val id = PersistentEntityId(typeId, localId.toLong())
                   try {
                       val entity = DnqUtils.fromPersistentId(id)
                       val folder: T = entity.toXd()
                       val name = folderId.substring(0, dashIndex)
                       // The name comparison ignores case to match the lowercased input; an empty
                       // name or a mismatch yields null even when the id exists.
                       if (name.isNotEmpty() && name.equals(folder.name, true)) {
                           if (folder.isAccessible()) folder else {
                               logger.warn("WatchFolder id: $idStr is not accessible")
                               null
                           }
                       } else null
                   } catch (exception: EntityRemovedInDatabaseException) {
                       // An entity deleted from the database is treated as not found.
                       logger.warn("WatchFolder id: $idStr was removed")
                       null
                   }
               }
           }
       }
    }
}
