/*
 * Serves the entries of the key storage returned by XdKeyStorage.get() as a REST collection at
 * admin/sslKeys, wrapping each XdStorageEntry as a StorageEntry resource.
 */
package jetbrains.charisma.ssl.keystore

import javax.ws.rs.Path
import jetbrains.charisma.main.gapStoreProvider
import jetbrains.charisma.persistent.security.assertAccess
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.core.ssl.XdKeyStorage
import jetbrains.youtrack.core.ssl.XdStorageEntry
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.resource.XodusRootEntitySequenceResource
import kotlinx.dnq.query.asIterable
import org.springframework.stereotype.Component

@Component
@Path("admin/sslKeys")
class SslKeysResource : XodusRootEntitySequenceResource(gapStoreProvider, XdStorageEntry) {
    /**
     * Either permission is enough: a user who can read application settings or one who can update
     * a project both pass.
     */
    override fun assertAccess() {
        val currentUser = jetbrains.youtrack.core.security.loggedInUser
        assertAccess(security.hasPermission(currentUser, Permission.ADMIN_READ_APP) ||
                security.hasPermission(currentUser, Permission.UPDATE_PROJECT)
        )
    }

    /**
     * Mapping over asSequence is lazy, so each entity is wrapped only as the caller iterates.
     */
    override fun getAll(): Sequence<DatabaseEntity> =
        entries.asSequence().map { XodusDatabase.wrap(StorageEntry::class.java, it.entity) }

    /**
     * This is a getter with no backing field, so the entries are read again on every access.
     */
    private val entries: Iterable<XdStorageEntry>
        get() = XdKeyStorage.get().entries.asIterable()
}
