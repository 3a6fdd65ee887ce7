/*
 * Looks up the issue folders resource and the star service by bean name from the service locator
 * on each access.
 */
@file:JvmName("BeansKt")

package jetbrains.charisma.persistent.issueFolders

import jetbrains.youtrack.spring.runtime.ServiceLocator

fun getIssuesFoldersResource(): IssuesFoldersResource {
    return ServiceLocator.getBean("issuesFoldersResource") as IssuesFoldersResource
}

val starService: XdStarService
    get() = ServiceLocator.getBean("starService") as XdStarService
