/*
 * Every Scope call goes to the container that getContainer picks, so a bean lives as long as that
 * container. ServiceLocator.init installs the application container and close destroys it. Outside
 * that span, getContainer throws unless the thread has its own container.
 */
package jetbrains.youtrack.spring.controller

import org.springframework.beans.factory.ObjectFactory
import org.springframework.beans.factory.config.Scope

/**
 * The Spring scope of `@LocalScoped` beans: one instance per [BeanContainer]. A thread uses the container bound
 * to it by [setLocalBeanContainer], else the application's container.
 */
object WebLocalScope : Scope {
    const val NAME = "webLocal"

    /**
     * Volatile so that a container set during init is seen by request threads without locking.
     */
    @Volatile
    internal var applicationContainer: BeanContainer? = null

    private val localContainer = ThreadLocal<BeanContainer>()

    /**
     * Null before init, after close, and when the thread has no container of its own.
     */
    @JvmStatic
    fun getContainerDontCreate(): BeanContainer? = localContainer.get() ?: applicationContainer

    @JvmStatic
    fun getContainer(): BeanContainer =
        getContainerDontCreate() ?: throw IllegalStateException("No bean container: ServiceLocator is not initialized")

    val containerDontCreate: BeanContainer?
        @JvmName("currentContainerDontCreate") get() = getContainerDontCreate()

    val container: BeanContainer
        @JvmName("currentContainer") get() = getContainer()

    @JvmStatic
    fun setLocalBeanContainer(container: BeanContainer) = localContainer.set(container)

    @JvmStatic
    fun removeLocalBeanContainer() = localContainer.remove()

    /**
     * The factory runs only when the container has no bean of this name, and it runs under the
     * container's lock.
     */
    override fun get(name: String, objectFactory: ObjectFactory<*>): Any = getContainer().getBean(name) { objectFactory.getObject() }

    /**
     * Removing a bean also drops its destruction callback, so destroy will not run that callback
     * later.
     */
    override fun remove(name: String): Any? = getContainer().removeBean(name)

    override fun registerDestructionCallback(name: String, callback: Runnable) =
        getContainer().registerDestructionCallback(name, callback)

    override fun resolveContextualObject(key: String): Any? = null

    override fun getConversationId(): String? = null
}
