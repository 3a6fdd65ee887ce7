package jetbrains.youtrack.dnq

import jetbrains.exodus.entitystore.TransientChangesMultiplexer
import jetbrains.youtrack.spring.runtime.ServiceLocator

/**
 * Throws ClassCastException if the bean has another type.
 */
fun getTransientChangesMultiplexer(): TransientChangesMultiplexer =
    ServiceLocator.getBean("transientChangesMultiplexer") as TransientChangesMultiplexer
