/*
 * Tests whether a project id set admits an id: null admits every id, EMPTY_IDS none.
 */
@file:JvmName("PermissionsImplKt")

package jetbrains.youtrack.security

import jetbrains.exodus.entitystore.EntityId
import jetbrains.exodus.entitystore.iterate.EntityIdSet

internal inline fun EntityIdSet?.has(what: () -> EntityId) = this == null || this !== PermissionsImpl.EMPTY_IDS && this.contains(what())
