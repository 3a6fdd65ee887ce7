/*
 * Resolves the service by bean name on every access.
 */
package jetbrains.charisma.statistics

import jetbrains.youtrack.spring.runtime.ServiceLocator

val draftStatisticsService: DraftStatisticsService
    get() = ServiceLocator.getBean<DraftStatisticsService>("draftStatisticsService")
