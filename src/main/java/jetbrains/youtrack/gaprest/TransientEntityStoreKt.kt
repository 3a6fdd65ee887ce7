/*
 * Gives Java callers a static getter on class TransientEntityStoreAccess.
 */
@file:JvmName("TransientEntityStoreAccess")
package jetbrains.youtrack.gaprest

import jetbrains.exodus.database.TransientEntityStore

fun getTransientEntityStore(): TransientEntityStore = transientEntityStore
