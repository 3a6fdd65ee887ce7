/*
 * Looks up the saved-queries container bean by name on every access.
 */
package jetbrains.charisma.watchfolder

import jetbrains.youtrack.spring.runtime.ServiceLocator

val savedQueriesProvider: DefaultSavedQueriesContainer
    get() = ServiceLocator.getBean("savedQueriesProvider") as DefaultSavedQueriesContainer
