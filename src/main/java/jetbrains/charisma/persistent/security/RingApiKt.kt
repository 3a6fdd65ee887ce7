package jetbrains.charisma.persistent.security

import jetbrains.jetpass.client.RingApi
import jetbrains.youtrack.spring.runtime.ServiceLocator

/**
 * The client of the connected Hub; read only while ringConfig says a Hub is enabled.
 */
val ringApi: RingApi
    get() = ServiceLocator.getBean("ringApi") as RingApi
