/*
 * Each read fetches the issueCustomFieldsPlugin bean from ServiceLocator by name.
 */
package jetbrains.charisma.plugin

import jetbrains.youtrack.spring.runtime.ServiceLocator

val issueCustomFieldsPlugin: IssueCustomFieldsPlugin get() { return ServiceLocator.getBean("issueCustomFieldsPlugin") as IssueCustomFieldsPlugin }
