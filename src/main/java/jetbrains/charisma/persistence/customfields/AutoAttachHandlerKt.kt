/*
 * Exposes the disabled toggle of the Spring bean named autoAttachHandler as a top-level property,
 * looked up again on every read.
 */
@file:JvmName("AutoAttachHandlerKt")

package jetbrains.charisma.persistence.customfields

import jetbrains.youtrack.api.application.ThreadLocalToggle
import jetbrains.youtrack.spring.runtime.ServiceLocator

val autoAttachHandlerDisabled: ThreadLocalToggle
    get() = (ServiceLocator.getBean("autoAttachHandler") as AutoAttachHandler).disabled
