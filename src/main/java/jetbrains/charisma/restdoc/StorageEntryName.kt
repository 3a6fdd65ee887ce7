/*
 * Property reference to StorageEntry.name, read by calling it with an entry.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.ssl.keystore.StorageEntry

val StorageEntryName = StorageEntry::name
