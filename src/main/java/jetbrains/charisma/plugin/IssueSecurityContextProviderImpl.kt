package jetbrains.charisma.plugin

import jetbrains.gap.resource.SecurityContext
import jetbrains.youtrack.core.persistent.issue.XdIssue
import org.springframework.stereotype.Component

/**
 * No plugin in this module gives an issue a security context of its own, so an issue is read in the request's context.
 */
@Component("issueSecurityContextProvider")
class IssueSecurityContextProviderImpl : IssueSecurityContextProvider {
    override fun getSecurityContext(issue: XdIssue): SecurityContext? = null
}
