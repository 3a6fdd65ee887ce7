// Stand-in for the kotlinx.dnq ORM layer (outside code): property and link access used by the older generated code.
package com.jetbrains.teamsys.dnq.association

import com.jetbrains.teamsys.dnq.database.TransientStoreUtil
import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityIterable
import jetbrains.exodus.entitystore.iterate.EntityIterableBase
import java.io.File
import java.io.InputStream

private fun writable(entity: Entity): Entity = entity as? TransientEntity ?: TransientStoreUtil.reattach(entity)

object AssociationSemantics {
    @JvmStatic
    fun getToOne(entity: Entity?, linkName: String): Entity? = entity?.let { writable(it).getLink(linkName) }

    @JvmStatic
    fun getToMany(entity: Entity?, linkName: String): EntityIterable = entity?.getLinks(linkName) ?: EntityIterableBase.EMPTY

    @JvmStatic
    fun getToMany(entity: Entity?, linkNames: Collection<String>): EntityIterable = entity?.getLinks(linkNames) ?: EntityIterableBase.EMPTY

    @JvmStatic
    fun getAddedLinks(entity: TransientEntity, linkName: String): EntityIterable = entity.getAddedLinks(linkName)

    @JvmStatic
    fun getAddedLinks(entity: TransientEntity, linkNames: Set<String>): EntityIterable = entity.getAddedLinks(linkNames)

    @JvmStatic
    fun getRemovedLinks(entity: TransientEntity, linkName: String): EntityIterable = entity.getRemovedLinks(linkName)

    @JvmStatic
    fun getRemovedLinks(entity: TransientEntity, linkNames: Set<String>): EntityIterable = entity.getRemovedLinks(linkNames)
}

object PrimitiveAssociationSemantics {
    private fun convert(value: Any?, cls: Class<*>?): Comparable<*>? = when {
        value == null -> null
        cls == null -> value as Comparable<*>
        (cls == java.lang.Long::class.java || cls == Long::class.javaPrimitiveType) && value is Number -> value.toLong()
        (cls == java.lang.Integer::class.java || cls == Int::class.javaPrimitiveType) && value is Number -> value.toInt()
        else -> value as Comparable<*>
    }

    @JvmStatic
    operator fun get(entity: Entity?, propertyName: String, cls: Class<*>?, nullValue: Any?): Any? =
        entity?.getProperty(propertyName)?.let { convert(it, cls) } ?: nullValue

    @JvmStatic
    operator fun get(entity: Entity?, propertyName: String, nullValue: Any?): Any? = get(entity, propertyName, null, nullValue)

    @JvmStatic
    fun set(entity: Entity, propertyName: String, value: Any?, cls: Class<*>?): Any? {
        val target = writable(entity)
        val stored = convert(value, cls)
        if (stored == null) target.deleteProperty(propertyName) else target.setProperty(propertyName, stored)
        return value
    }

    @JvmStatic
    fun set(entity: Entity, propertyName: String, value: Any?): Any? = set(entity, propertyName, value, null)

    @JvmStatic
    fun getBlob(entity: Entity?, blobName: String): InputStream? = entity?.getBlob(blobName)

    @JvmStatic
    fun setBlob(entity: Entity, blobName: String, blob: InputStream?) {
        val target = writable(entity)
        if (blob == null) target.deleteBlob(blobName) else target.setBlob(blobName, blob)
    }

    @JvmStatic
    fun setBlob(entity: Entity, blobName: String, file: File?) {
        val target = writable(entity)
        if (file == null) target.deleteBlob(blobName) else target.setBlob(blobName, file)
    }

    @JvmStatic
    fun setBlob(entity: Entity, blobName: String, text: String?) {
        val target = writable(entity)
        if (text == null) target.deleteBlob(blobName) else target.setBlobString(blobName, text)
    }

    /** Stores the text with every line break as a single '\n'. */
    @JvmStatic
    fun setBlobWithFixedNewlines(entity: Entity, blobName: String, text: String?) =
        setBlob(entity, blobName, text?.replace("\r\n", "\n")?.replace('\r', '\n'))
}

object DirectedAssociationSemantics {
    @JvmStatic
    fun setToOne(source: Entity, linkName: String, target: Entity?) {
        val entity = writable(source)
        if (target == null) entity.deleteLinks(linkName) else entity.setLink(linkName, target)
    }

    @JvmStatic
    fun clearToMany(source: Entity, linkName: String) = writable(source).deleteLinks(linkName)
}

object UndirectedAssociationSemantics {
    /** Removes every link of [source] and the opposite links back to it. */
    @JvmStatic
    fun clearManyToMany(source: Entity, linkName: String, oppositeLinkName: String) {
        val entity = writable(source)
        entity.getLinks(linkName).toList().forEach { writable(it).deleteLink(oppositeLinkName, entity) }
        entity.deleteLinks(linkName)
    }}

object AggregationAssociationSemantics {
    /** Makes [parent] the parent of [child]: the child leaves its former parent. */
    @JvmStatic
    fun setManyToOne(parent: Entity?, parentToChildLinkName: String, childToParentLinkName: String, child: Entity) {
        val c = writable(child)
        c.getLink(childToParentLinkName)?.let { writable(it).deleteLink(parentToChildLinkName, c) }
        if (parent == null) {
            c.deleteLinks(childToParentLinkName)
        } else {
            c.setLink(childToParentLinkName, parent)
            writable(parent).addLink(parentToChildLinkName, c)
        }
    }
}
