package jetbrains.youtrack.spring.controller

import javax.servlet.ServletContext

/**
 * Holds the beans of the local scope (see [WebLocalScope]) for one servlet context.
 */
class BeanContainer(@get:JvmName("servletContext") val context: ServletContext) {
    private val beans = HashMap<String, Any>()
    private val destructionCallbacks = LinkedHashMap<String, Runnable>()

    @Volatile
    private var destroying = false

    fun getContext(): ServletContext = context

    fun getBean(name: String, create: () -> Any): Any = synchronized(beans) {
        beans[name] ?: create().also { beans[name] = it }
    }

    fun removeBean(name: String): Any? = synchronized(beans) {
        destructionCallbacks.remove(name)
        beans.remove(name)
    }

    fun registerDestructionCallback(name: String, callback: Runnable) {
        synchronized(beans) { destructionCallbacks[name] = callback }
    }

    /**
     * Runs the destruction callbacks of the beans in reverse order of registration and forgets the beans.
     */
    fun destroy() {
        destroying = true
        val callbacks = synchronized(beans) {
            destructionCallbacks.values.reversed().also {
                destructionCallbacks.clear()
                beans.clear()
            }
        }
        callbacks.forEach { it.run() }
    }
}
