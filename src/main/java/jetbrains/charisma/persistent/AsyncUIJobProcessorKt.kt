/*
 * Looks up the asyncUIJobProcessor bean by name from the service locator and casts it to its
 * class.
 */
@file:JvmName("AsyncUIJobProcessorKt")

package jetbrains.charisma.persistent

import jetbrains.youtrack.spring.runtime.ServiceLocator

fun getAsyncUIJobProcessor(): AsyncUIJobProcessor = ServiceLocator.getBean("asyncUIJobProcessor") as AsyncUIJobProcessor
