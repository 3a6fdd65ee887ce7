// Stand-in for the kotlinx.dnq ORM file entity operations (outside code): a stored file's name and kind.
package jetbrains.teamsys.dnq.runtime.files

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics
import jetbrains.exodus.entitystore.Entity

/** Operations of the "PersistentFile" entity type: name, extension and MIME type properties. */
open class PersistentFileImpl {
    /** Whether the file holds an image, by its MIME type, or by its name when no type is stored. */
    fun isImage(entity: Entity): Boolean {
        val mimeType = entity.getProperty("mimeType") as String?
            ?: MimeTypeConverter.calculateMimeType(entity.getProperty("name") as String?)
        return mimeType.startsWith("image/")
    }

    /** Sets the name and the extension that follows its last dot. */
    fun setName(name: String, entity: Entity) {
        PrimitiveAssociationSemantics.set(entity, "name", name, String::class.java)
        val extension = name.substringAfterLast('.', "").takeIf { it.isNotEmpty() }
        PrimitiveAssociationSemantics.set(entity, "extension", extension, String::class.java)
    }
}
