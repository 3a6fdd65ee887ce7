package jetbrains.youtrack.gaprest.db.util

import jetbrains.youtrack.gaprest.db.DatabaseEntity
import kotlinx.dnq.XdEnumEntity

/** A value of an enumeration of the store; a request may name it by id or by [name]. */
open class EnumXdEntity : DatabaseEntity() {
    open val name: String?
        get() = if (isBound) (xdEntity as? XdEnumEntity)?.name else getPojoValue("name") as? String

    override fun canUpdate(): Boolean = false
}
