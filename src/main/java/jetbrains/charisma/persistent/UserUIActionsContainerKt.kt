/*
 * Looks up the userUIActionsContainer bean by name and casts it to its class.
 */
@file:JvmName("UserUIActionsContainerKt")

package jetbrains.charisma.persistent

import jetbrains.youtrack.spring.runtime.ServiceLocator

fun getUserUIActionsContainer() = ServiceLocator.getBean("userUIActionsContainer") as UserUIActionsContainer
