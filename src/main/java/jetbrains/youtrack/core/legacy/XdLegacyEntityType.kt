package jetbrains.youtrack.core.legacy

import java.lang.reflect.ParameterizedType
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdModel
import kotlinx.dnq.XdNaturalEntityType

/**
 * The type of an entity that the legacy model defined through a class named after it: UserImpl
 * defines the entity type "User". The legacy class instance (mpsType) holds the entity's
 * operations; it is created once, or is the object itself when the class is an object.
 */
abstract class XdLegacyEntityType<Impl : Any, Xd : XdEntity> : XdNaturalEntityType<Xd>(storeContainer = LegacyStoreContainer) {
    @Suppress("UNCHECKED_CAST")
    private val implClass: Class<Impl>
        get() = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<Impl>

    override val entityType: String
        get() = implClass.simpleName.removeSuffix("Impl")

    val mpsType: Impl by lazy {
        implClass.kotlin.objectInstance ?: implClass.getDeclaredConstructor().newInstance()
    }

    /**
     * The legacy class of the entity's own type, which may be a subtype of this one.
     */
    fun getMpsType(xd: XdEntity): Any =
        (XdModel[xd.entity.type]?.entityType as? XdLegacyEntityType<*, *>)?.mpsType ?: mpsType
}
