package jetbrains.youtrack.spring.runtime

import jetbrains.youtrack.spring.controller.BeanContainer
import jetbrains.youtrack.spring.controller.WebLocalScope
import mu.KLogging
import org.springframework.context.ConfigurableApplicationContext
import org.springframework.core.io.Resource
import javax.servlet.ServletContext
import kotlin.reflect.KProperty

/**
 * Static access to the beans of the application's Spring context.
 *
 * The start calls [init] once with a context that is not refreshed yet and the servlet context; [close] ends it.
 */
object ServiceLocator : KLogging() {
    @Volatile
    private var context: ConfigurableApplicationContext? = null

    private val requireContext: ConfigurableApplicationContext
        get() = context ?: throw IllegalStateException("ServiceLocator is not initialized")

    /**
     * Binds the servlet context's bean container to the local scope, refreshes [applicationContext] and calls
     * [ServiceLocatorListener.onAfterInit] of every listener bean in priority order; a listener waits for its dependees.
     */
    @JvmStatic
    fun init(applicationContext: ConfigurableApplicationContext, servletContext: ServletContext) {
        WebLocalScope.applicationContainer = BeanContainer(servletContext)
        applicationContext.addBeanFactoryPostProcessor { it.registerScope(WebLocalScope.NAME, WebLocalScope) }
        // Bound before the refresh: beans reach other beans through the locator while they are made.
        context = applicationContext
        try {
            applicationContext.refresh()
        } catch (e: RuntimeException) {
            context = null
            throw e
        }
        runListeners(applicationContext)
    }

    private fun runListeners(applicationContext: ConfigurableApplicationContext) {
        val listeners = applicationContext.getBeansOfType(ServiceLocatorListener::class.java)
        val done = HashSet<String>()
        val pending = listeners.entries.sortedBy { it.value.priority }.toMutableList()
        while (pending.isNotEmpty()) {
            // the first listener in priority order whose dependees have run
            val next = pending.firstOrNull { (_, listener) ->
                listener.getDependeeNames().all { it in done || it !in listeners }
            } ?: throw IllegalStateException("Cyclic dependees among ${pending.map { it.key }}")
            pending.remove(next)
            logger.info { "onAfterInit of ${next.key} (priority ${next.value.priority})" }
            next.value.onAfterInit()
            done.add(next.key)
        }
    }

    /**
     * Closes the context and destroys the local beans; the locator stays bound while beans are destroyed.
     */
    @JvmStatic
    fun close() {
        val applicationContext = context ?: return
        try {
            applicationContext.close()
        } finally {
            context = null
            WebLocalScope.applicationContainer?.destroy()
            WebLocalScope.applicationContainer = null
        }
    }

    @JvmStatic
    fun isInited(): Boolean = context != null

    @JvmStatic
    fun getBean(name: String): Any = requireContext.getBean(name)

    @JvmName("getTypedBean")
    @Suppress("UNCHECKED_CAST")
    inline fun <reified T> getBean(name: String): T = getBean(name) as T

    @JvmStatic
    fun <T> getBean(type: Class<T>): T = requireContext.getBean(type)

    inline fun <reified T> getBean(): T = getBean(T::class.java)

    /**
     * Null when there is no bean of that name (or no context yet).
     */
    @JvmStatic
    fun getOptionalBean(name: String): Any? = context?.takeIf { it.containsBean(name) }?.getBean(name)

    /**
     * The single bean of that type, or null when none is registered.
     */
    @JvmStatic
    fun <T> getRegisteredBean(type: Class<T>): T? = requireContext.getBeanProvider(type).ifAvailable

    inline fun <reified T> getRegisteredBean(): T? = getRegisteredBean(T::class.java)

    /**
     * `val queryEngine: QueryEngine by ServiceLocator` reads the bean named like the property.
     */
    inline operator fun <reified T> getValue(thisRef: Any?, property: KProperty<*>): T = getBean(property.name) as T

    @JvmStatic
    fun getBeansWithAnnotation(annotation: Class<out Annotation>): Collection<Any> =
        requireContext.getBeansWithAnnotation(annotation).values

    @JvmStatic
    fun getResources(locationPattern: String): Array<Resource> = requireContext.getResources(locationPattern)
}
