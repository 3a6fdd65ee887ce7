/*
 * Declares the contract for sending instant emails and Jabber messages and for notifying about
 * cases. A top-level accessor resolves the notificationService bean from ServiceLocator and casts
 * it on each read.
 */
package jetbrains.youtrack.notifications

import jetbrains.youtrack.spring.runtime.ServiceLocator
import jetbrains.youtrack.api.notifications.NotificationCase
import jetbrains.youtrack.api.notifications.NotificationData
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser

interface NotificationService {

    fun notifyInstantEmail(recipient: XdUser, sender: XdUser?, project: XdProject?, subject: String, email: String)
    fun notifyInstantJabber(recipient: XdUser, message: String)

    /**
     * updateData is an optional callback that receives the NotificationData, and ctxIssue is an
     * optional issue context; both default to null.
     */
    fun notifyCase(notificationCase: NotificationCase, recipient: XdUser, ctxIssue: XdIssue? = null, updateData: ((NotificationData) -> Unit)? = null)
    fun createData(notificationCase: NotificationCase? = null, ctxIssue: XdIssue? = null): NotificationData
}

val notificationService: NotificationService get() = ServiceLocator.getBean("notificationService") as NotificationService
