/*
 * Named lookup of the context factory bean.
 */
package jetbrains.youtrack.context

import jetbrains.youtrack.spring.runtime.ServiceLocator

val contextFactory: ContextFactory
    get() = ServiceLocator.getBean("contextFactory") as ContextFactory

/**
 * The property getter already compiles to getContextFactory, so this function needs another JVM
 * name.
 */
@JvmName("contextFactory")
fun getContextFactory(): ContextFactory = contextFactory
