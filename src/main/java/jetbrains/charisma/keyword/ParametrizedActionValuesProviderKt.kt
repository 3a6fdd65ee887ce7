/*
 * Top-level accessor that fetches the parametrizedActionValuesProvider bean from the service
 * locator on every read and casts it to the interface.
 */
@file:JvmName("ParametrizedActionValuesProviderKt")

package jetbrains.charisma.keyword

import jetbrains.youtrack.spring.runtime.ServiceLocator

val parametrizedActionValuesProvider: ParametrizedActionValuesProvider
    get() = ServiceLocator.getBean("parametrizedActionValuesProvider") as ParametrizedActionValuesProvider
