package jetbrains.youtrack.core.persistent.order

import java.io.DataOutputStream
import java.io.InputStream
import java.io.OutputStream
import jetbrains.exodus.entitystore.Entity

/**
 * Writes a custom order as the local ids of its entities, one long each, read back by [OrderedLongIterable].
 */
object EntityIdsSerializer {

    fun serialize(entities: Iterator<Entity>, output: OutputStream) {
        val data = DataOutputStream(output)
        entities.forEach { data.writeLong(it.id.localId) }
        data.flush()
    }

    /**
     * Copies the saved order from [input] to [output] without [localId], so that entity falls back to its natural place.
     */
    fun resetOrder(localId: Long, input: InputStream, output: OutputStream) {
        val data = DataOutputStream(output)
        OrderedLongIterable(input).filter { it != localId }.forEach { data.writeLong(it) }
        data.flush()
    }
}
