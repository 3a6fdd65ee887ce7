/*
 * Gives code outside Spring the maintenance job container bean, looked up by name.
 */
package jetbrains.youtrack.api.scheduling

import jetbrains.youtrack.api.executor.MaintenanceJobContainer
import jetbrains.youtrack.spring.runtime.ServiceLocator

/**
 * Looked up again on each read.
 */
val maintenanceJobContainer: MaintenanceJobContainer
    get() = ServiceLocator.getBean("maintenanceJobContainer") as MaintenanceJobContainer
