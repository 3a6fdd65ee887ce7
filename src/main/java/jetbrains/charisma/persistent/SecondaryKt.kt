/*
 * Extension helpers that report whether an Exodus environment's log uses a read-only reader/writer
 * provider. They also subscribe to new-data events when the log reader is a
 * WatchingFileDataReader.
 */
package jetbrains.charisma.persistent

import jetbrains.exodus.entitystore.PersistentEntityStore
import jetbrains.exodus.env.Environment
import jetbrains.exodus.env.EnvironmentImpl
import jetbrains.exodus.io.WatchingFileDataReader
import jetbrains.youtrack.core.persistent.persistentDataEnvironment

fun Environment.isSecondary(): Boolean {
    // The hard cast throws ClassCastException for other Environment implementations, and a missing
    // provider counts as not secondary.
    return (this as EnvironmentImpl).log.config.readerWriterProvider?.isReadonly ?: false
}

fun PersistentEntityStore.isSecondary(): Boolean = environment.isSecondary()

fun isSecondary(): Boolean = persistentDataEnvironment.isSecondary()

fun Environment.addNewDataListener(listener: (Long, Long) -> Unit) {
    ((this as EnvironmentImpl).log.config.reader as? WatchingFileDataReader)?.addNewDataListener(listener)
}
