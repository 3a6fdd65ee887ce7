@file:JvmName("XdDenormalizedCommentsKt")

package jetbrains.youtrack.persistent.comment

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.service.JetBrainsTeamLocator
import jetbrains.youtrack.spring.runtime.ServiceLocator
import kotlinx.dnq.xdChild0_1

/**
 * Comments denormalized information
 */
var XdIssue.denormalizedComments: XdDenormalizedComments? by xdChild0_1(XdDenormalizedComments::issue)

val jbTeamLocator: JetBrainsTeamLocator
    get() {
        // bean name is the class simple name with a lower-cased first letter
        val name = JetBrainsTeamLocator::class.java.simpleName
        // For example, "JetBrainsTeamLocator" becomes "jetBrainsTeamLocator". The bean is looked
        // up again on every access.
        return ServiceLocator.getBean(name.take(1).lowercase() + name.drop(1)) as JetBrainsTeamLocator
    }
