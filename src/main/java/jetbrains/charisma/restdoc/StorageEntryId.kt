/*
 * Property reference to StorageEntry.id, invoked with a StorageEntry to read it.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.ssl.keystore.StorageEntry

val StorageEntryId = StorageEntry::id
