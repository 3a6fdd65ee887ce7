package jetbrains.youtrack.core.persistent

import java.lang.reflect.ParameterizedType
import javax.annotation.PostConstruct
import jetbrains.youtrack.persistent.listeners.GlobalXdListener
import jetbrains.youtrack.persistent.listeners.LocalXdListener
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.listener.XdEntityListener
import kotlinx.dnq.listener.addListener
import kotlinx.dnq.util.entityType
import jetbrains.exodus.database.TransientEntityStore
import org.springframework.beans.factory.annotation.Autowired

/**
 * An entity listener bean that registers itself for the entity type named by its type argument
 * once Spring has built it. Subclasses that register in their own way (GlobalXdListener at service locator
 * init, LocalXdListener at application start) are left to do so.
 */
abstract class SelfRegisteredXdListener<XD : XdEntity> : XdEntityListener<XD> {

    @Suppress("UNCHECKED_CAST")
    val entityType: XdEntityType<XD> by lazy {
        // The nearest generic superclass whose first argument is a concrete entity class names the type,
        // so subclasses of generic intermediate listeners (GlobalXdListener<XD>, ...) resolve too.
        var type: Class<*> = javaClass
        var xdClass: Class<*>? = null
        while (xdClass == null) {
            val argument = (type.genericSuperclass as? ParameterizedType)?.actualTypeArguments?.get(0)
            val raw = if (argument is ParameterizedType) argument.rawType else argument
            if (raw is Class<*> && XdEntity::class.java.isAssignableFrom(raw)) xdClass = raw
            type = type.superclass
        }
        (xdClass as Class<XD>).kotlin.entityType
    }

    // Injected, so that the store is made before the listener registers in it.
    @Autowired
    private lateinit var transientEntityStore: TransientEntityStore

    @PostConstruct
    fun registerSelf() {
        if (this !is GlobalXdListener<*> && this !is LocalXdListener<*>) {
            entityType.addListener(transientEntityStore, this)
        }
    }
}
