/*
 * Exposes the transient changes multiplexer, looked up from the service locator and cast on every
 * read.
 */
package jetbrains.youtrack.dnq

import jetbrains.exodus.entitystore.TransientChangesMultiplexer
import jetbrains.youtrack.spring.runtime.ServiceLocator

val transientChangesMultiplexer: TransientChangesMultiplexer
    get() = ServiceLocator.getBean("transientChangesMultiplexer") as TransientChangesMultiplexer
