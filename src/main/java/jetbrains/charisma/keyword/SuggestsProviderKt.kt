/*
 * Accessor that looks up the suggestsProvider bean on every read and casts it.
 */
@file:JvmName("SuggestsProviderKt")

package jetbrains.charisma.keyword

import jetbrains.youtrack.spring.runtime.ServiceLocator

val suggestsProvider: SuggestsProvider
    get() = ServiceLocator.getBean("suggestsProvider") as SuggestsProvider
