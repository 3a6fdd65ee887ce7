package jetbrains.youtrack.gaprest

import jetbrains.exodus.database.TransientEntityStore
import jetbrains.youtrack.core.TransientStoreContainer

/** The entity store the REST entities live in. */
val transientEntityStore: TransientEntityStore
    get() = TransientStoreContainer.store
