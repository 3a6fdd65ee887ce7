/*
 * Read-only flags for an Xodus environment, for an entity store through its environment, and for
 * the global persistent data environment.
 */
package jetbrains.charisma.persistent

import jetbrains.exodus.entitystore.PersistentEntityStore
import jetbrains.exodus.env.Environment
import jetbrains.youtrack.core.persistent.persistentDataEnvironment

val Environment.isReadonly: Boolean get() = environmentConfig.envIsReadonly

val PersistentEntityStore.isReadonly: Boolean get() = environment.isReadonly

val isReadonly: Boolean get() = persistentDataEnvironment.isReadonly
