package jetbrains.youtrack.gaprest.db

import jetbrains.exodus.database.TransientEntityStore

/** Gives the store that REST resources read and write. */
interface GapStoreProvider {
    fun getCurrentStore(): TransientEntityStore
}
