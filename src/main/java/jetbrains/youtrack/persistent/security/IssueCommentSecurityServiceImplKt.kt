/*
 * Provides a global accessor for the comment security bean and the per-user check that decides
 * whether comment reads are broadly permitted.
 */
package jetbrains.youtrack.persistent.security

import jetbrains.youtrack.spring.runtime.ServiceLocator
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.persistent.XdIssueComment

val issueCommentSecurityService: jetbrains.youtrack.persistent.security.IssueCommentSecurityServiceImpl get() {
    val serviceName = "issueCommentSecurityService"
    return ServiceLocator.getBean(serviceName) as jetbrains.youtrack.persistent.security.IssueCommentSecurityServiceImpl
}

/**
 * With a project, asks the security cache for READ on issue comments in it. With null, falls back
 * to the user's global READ_COMMENT permission.
 */
fun XdUser.canReadComments(project: XdProject?, securityCache: SecurityCache): Boolean {
    return if (project != null) {
        securityCache.hasPermission(XdIssueComment.entityType, Operation.READ, project, this)
    } else {
        this.hasPermission(Permission.READ_COMMENT)
    }
}
