/*
 * Offers a JMX operation that clears every issue lock held by IssueUpdateMonitoringService, so
 * issues left marked as updating can be released from a management console.
 */
package jetbrains.charisma.main

import jetbrains.youtrack.api.webr.ContainerAware
import jetbrains.youtrack.core.annotations.LocalScoped

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.jmx.export.annotation.ManagedOperation
import org.springframework.jmx.export.annotation.ManagedResource
import org.springframework.stereotype.Service

import jetbrains.youtrack.spring.controller.BeanContainer
import jetbrains.youtrack.spring.controller.WebLocalScope

@LocalScoped
@ManagedResource(description = "Service for locking issues for concurrent updates via rest API")
@Service(value = "IssueUpdateMonitoringAudit")
class IssueUpdateMonitoringAudit : ContainerAware {
    /**
     * Taken from the current web-local scope when the instance is created.
     */
    override val container: BeanContainer = WebLocalScope.getContainer()

    @Autowired
    private lateinit var issueUpdateMonitoringService: IssueUpdateMonitoringService

    @ManagedOperation
    fun releaseAllIssues() {
        // Clears the shared map directly, so locks held by updates still running are dropped too,
        // and a second update of such an issue is then let through.
        issueUpdateMonitoringService.accessingIssues.clear()
    }
}
