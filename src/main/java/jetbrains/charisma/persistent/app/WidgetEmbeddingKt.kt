/*
 * Maps incoming embeddings to stored records, each found or created and then updated from its
 * incoming copy, keeping input order.
 */
@file:JvmName("WidgetEmbeddingKt")

package jetbrains.charisma.persistent.app

import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.util.findOrCreate

fun <T : DatabaseEntity, E: WidgetEmbedding<T>> mapEmbeddings(embeddings: Collection<E>): Collection<E> {
    return embeddings.map { embedding -> embedding.findOrCreate().also { it.updateFrom(embedding) }
    }
}
