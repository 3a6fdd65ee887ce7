/*
 * Fetches each service bean from ServiceLocator by its bean name and casts it to the expected
 * type; a bean of another type fails with ClassCastException.
 */
package jetbrains.charisma.service

import jetbrains.youtrack.api.markup.MarkupRenderFactory
import jetbrains.youtrack.spring.runtime.ServiceLocator

/**
 * Each of these getters looks the bean up by name on every access; nothing is cached.
 */
val userService: UserService
    /**
     * JvmName renames the JVM getter to userService, so getUserService below does not clash with
     * it.
     */
    @JvmName("userService") get() = ServiceLocator.getBean("userService") as UserService

fun getUserService(): UserService = userService

val userProfileService: UserProfileServiceImpl
    @JvmName("userProfileService") get() = ServiceLocator.getBean("userProfileService") as UserProfileServiceImpl

/**
 * Same pairing as userService: the renamed getter leaves the get-prefixed name free for this
 * function.
 */
fun getUserProfileService(): UserProfileServiceImpl = userProfileService

val userFilterService: XdUserFilterService
    get() = ServiceLocator.getBean("userFilterService") as XdUserFilterService

val watchFolderService: WatchFolderService
    get() = ServiceLocator.getBean("watchFolderService") as WatchFolderService

val relevantUserService: RelevantUserService
    get() = ServiceLocator.getBean("relevantUserService") as RelevantUserService

/**
 * The bean name here, youtrackLocationService, differs from the property name.
 */
val locationService: YoutrackLocationService
    get() = ServiceLocator.getBean("youtrackLocationService") as YoutrackLocationService

val markupRenderFactory: MarkupRenderFactory
    get() = ServiceLocator.getBean("markupRenderFactory") as MarkupRenderFactory

val issueListUrlProvider: IssueListUrlProvider
    get() = ServiceLocator.getBean("issueListUrlProvider") as IssueListUrlProvider
