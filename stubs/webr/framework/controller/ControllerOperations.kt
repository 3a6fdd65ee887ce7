// Stands in for the old web framework's controller operations (outside code), written from this project's callers.
package webr.framework.controller

import jetbrains.exodus.entitystore.Entity
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.spring.controller.BaseApplication

object ControllerOperations {
    /**
     * Reads a parameter of the current request as the given type: text, a number, a flag, or an
     * entity by its id in the current transaction. A missing or malformed value gives null.
     */
    @JvmStatic
    fun <T> getEventParameter(name: String, type: Class<T>): T? {
        val value = BaseApplication.getRequest()?.getParameter(name) ?: return null
        val result: Any? = when (type) {
            String::class.java -> value
            Int::class.java, Int::class.javaObjectType -> value.trim().toIntOrNull()
            Long::class.java, Long::class.javaObjectType -> value.trim().toLongOrNull()
            Boolean::class.java, Boolean::class.javaObjectType -> value.trim().toBooleanStrictOrNull()
            else -> if (Entity::class.java.isAssignableFrom(type)) getEntity(value) else
                throw IllegalArgumentException("Can't read parameter $name as ${type.name}")
        }
        @Suppress("UNCHECKED_CAST")
        return result as T?
    }

    private fun getEntity(id: String): Entity? {
        val session = DnqUtils.getCurrentTransientSession() ?: throw IllegalStateException("No current transaction")
        val entityId = try {
            session.toEntityId(id.trim())
        } catch (e: IllegalArgumentException) {
            return null
        }
        return session.getEntity(entityId)
    }
}
