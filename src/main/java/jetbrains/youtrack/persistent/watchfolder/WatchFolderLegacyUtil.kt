/*
 * Resolves a legacy folder id of the form name-number into a folder of this entity type. The
 * number and the store's type id form a persistent id, and the loaded entity is returned only if
 * its name matches and it is accessible. Every failure path returns null, and most also log a
 * warning.
 */
package jetbrains.youtrack.persistent.watchfolder

import jetbrains.exodus.entitystore.EntityRemovedInDatabaseException
import jetbrains.exodus.entitystore.PersistentEntityId
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.core.persistent.persistentEntityStore
import jetbrains.youtrack.core.security.isAccessible
import jetbrains.youtrack.persistent.XdWatchFolder
import jetbrains.youtrack.spring.controller.BaseApplication

import kotlinx.dnq.XdEntityType

fun <T : XdWatchFolder> XdEntityType<out T>.findByLegacyId(folderId: String?): T? {
  if (folderId == null || folderId.isEmpty()) return null
  val typeId = persistentEntityStore.getEntityTypeId(entityType)
  // The last dash is used so that names containing dashes still split correctly: "my-tag-42" gives
  // name "my-tag" and number "42".
  val dashIndex = folderId.lastIndexOf("-")
  // A type id of -1 means the store does not know this entity type.
  if (typeId == -1 || dashIndex == -1) return null
  val idStr = folderId.substring(dashIndex + 1)
  val localId: Int
  try {
    localId = Integer.parseInt(idStr)
  } catch (e: NumberFormatException) {
    XdWatchFolder.logger.warn("Failed to parse WatchFolder id: $idStr")
    // Request details are logged only when a current request exists.
    if (BaseApplication.request != null) {
      XdWatchFolder.logger.warn("Referrer ${BaseApplication.notNullRequest.getHeader("Referer")}")
      XdWatchFolder.logger.warn("Request: ${BaseApplication.notNullRequest.requestURI}", e)
    }
    return null
  }
  val id = PersistentEntityId(typeId, localId.toLong())
  try {
    // well, id refers to some entity which may be from another entity type
    val entity = DnqUtils.fromPersistentId(id)
    val wrap = wrap(entity)
    val name = folderId.substring(0, dashIndex)
    // The name comparison ignores case, and an empty name never matches. This rejects ids whose
    // number points to some other entity.
    if (name.isNotEmpty() && name.equals(wrap.name, true)) {
      if (wrap.isAccessible()) {
        return wrap
      } else {
        XdWatchFolder.logger.warn("WatchFolder id: $idStr is not accessible")
      }
    }
    return null
  } catch (exception: EntityRemovedInDatabaseException) {
    XdWatchFolder.logger.warn("WatchFolder id: $idStr was removed")
    return null
  }
}
