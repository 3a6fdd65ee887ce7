/*
 * Exposes beans from the service locator as top-level properties, and each getter looks its bean
 * up again on every access.
 */
package jetbrains.charisma.ssl.keystore

import jetbrains.exodus.database.TransientEntity
import jetbrains.mps.webr.htmlComponent.runtime.KeyContainer
import jetbrains.youtrack.spring.runtime.ServiceLocator
import jetbrains.youtrack.core.ssl.XdTrustStorage
import kotlinx.dnq.toXd

/**
 * The bean is cast to TransientEntity, then wrapped as XdTrustStorage.
 */
val trustStorage: XdTrustStorage get() = (ServiceLocator.getBean("trustStorage") as TransientEntity).toXd<XdTrustStorage>()
val keyStorage: TransientEntity get() = ServiceLocator.getBean("keyStorage") as TransientEntity
val keyContainer: KeyContainer get() = ServiceLocator.getBean("keyContainer") as KeyContainer
