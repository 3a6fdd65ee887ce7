/*
 * Shared helpers for watch folder resources: filtering by name, ordering pinned folders first, and
 * the permission check that guards updates.
 */
@file:JvmName("IssuesFoldersResourceKt")

package jetbrains.charisma.persistent.issueFolders

import javax.ws.rs.ForbiddenException

import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.persistent.XdWatchFolder

import kotlin.sequences.Sequence

/**
 * Case-insensitive substring match; a null query returns the sequence unchanged.
 */
fun <T : XdWatchFolder> Sequence<T>.filterBy(query: String?): Sequence<T> =
        if (query == null) this else this.filter { it.name.contains(query, true) }

/**
 * sortedBy is stable and false sorts before true, so pinned folders come first and each group
 * keeps its original order.
 */
inline fun <reified T : DatabaseEntity> Sequence<XdWatchFolder>.sortWatchFolders(user: XdUser): Sequence<T> =
        this.sortedBy { !it.isPinned(user) }.map { XodusDatabase.wrap(T::class.java, it.entity) }

fun assertWatchFolderUpdateAccess() {
    val user = loggedInUser
    // Failing this check throws ForbiddenException, which JAX-RS answers with HTTP 403.
    if (!security.hasPermission(user, Permission.CREATE_WATCH_FOLDER)) {
        throw ForbiddenException()
    }
}
