/*
 * On application start, registers the XdIssueTag constraint; stop does nothing, so the constraint
 * stays registered.
 */
package jetbrains.youtrack.persistent

import jetbrains.youtrack.api.application.AppLifecycleListener
import org.springframework.stereotype.Service

@Service
class IssueTagNamePersistenceConstraint : AppLifecycleListener {

    override fun start() {
        XdIssueTag.registerConstraint()
    }

    override fun stop() {}
}
