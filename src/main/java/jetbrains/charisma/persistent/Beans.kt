/*
 * Collects the services, settings entities and signed-in-user shortcuts that this package reaches
 * without injection. Java callers reach several of them through explicit get-functions, each
 * paired with @JvmName on the property getter. Metadata reads open their own read-only transaction
 * when no session is bound to the thread. A registered bean of another type fails with
 * ClassCastException at the read, not at start-up.
 */
package jetbrains.charisma.persistent

import jetbrains.charisma.maintenance.DiskSpaceManagement
import jetbrains.charisma.maintenance.LicenseLimitationProvider
import jetbrains.charisma.parser.filter.ParametrizedActionFieldPredicateProvider
import jetbrains.youtrack.core.user.UserRegistrationHandlers
import jetbrains.charisma.persistent.link.IssueLinkTypeAux
import jetbrains.charisma.persistent.link.IssueLinkPrototypeService
import jetbrains.charisma.persistent.link.LinkAssociationsCache
import jetbrains.charisma.plugin.XdIssueCopyHandler
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.events.EventMarker
import jetbrains.youtrack.api.ring.HubUuidResolver
import jetbrains.youtrack.api.textindex.TextIndexManager
import jetbrains.youtrack.core.persistent.XdNotificationsConfig
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.eventSource.IssueListenerContainer
import jetbrains.youtrack.parser.impl.IssueSearchParser
import jetbrains.youtrack.persistent.XdApplicationMetaData
import jetbrains.youtrack.rest.RestSettings
import jetbrains.youtrack.security.PermissionsImpl
import jetbrains.youtrack.spring.runtime.ServiceLocator
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.core.transactionalReadonly
import java.util.function.Supplier

/**
 * Accessors of this package's callers. The signed-in user ones hand on to jetbrains.youtrack.core.security, the
 * others look the bean up by name on every access; nothing is cached.
 */
val xdApplicationMetaData: XdApplicationMetaData
    /**
     * The getter is renamed because its default JVM name would clash with getXdApplicationMetaData
     * below, the function Java callers use.
     */
    @JvmName("xdApplicationMetaData")
    // read in a session of its own on a thread with none (the start's warm-up reads it in a bare store transaction)
    get() = if (DnqUtils.getTransientStore().threadSession != null) XdApplicationMetaData.get() else transactionalReadonly { XdApplicationMetaData.get() }

fun getXdApplicationMetaData(): XdApplicationMetaData = xdApplicationMetaData

/**
 * The raw store entity behind the metadata, reached through the same session check as
 * xdApplicationMetaData.
 */
val applicationMetaData: Entity
    get() = xdApplicationMetaData.entity

val xdNotificationsConfig: XdNotificationsConfig
    get() = XdNotificationsConfig.get()

val xdAllUsersGroup: XdUserGroup
    get() = jetbrains.youtrack.core.persistent.xdAllUsersGroup

val xdLoggedInUser: XdUser
    get() = jetbrains.youtrack.core.security.loggedInUser

val xdLoggedInUserOrNull: XdUser?
    get() = jetbrains.youtrack.core.security.loggedInUserOrNull

/**
 * Same value as xdLoggedInUserOrNull under a second name.
 */
val loggedInUserOrNull: XdUser?
    get() = jetbrains.youtrack.core.security.loggedInUserOrNull

/**
 * The entity of the signed-in user, the guest when none is set.
 */
val loggedInUser: Entity
    /**
     * Renamed for the same JVM clash reason, here with getLoggedInUser below.
     */
    @JvmName("loggedInUser")
    get() = xdLoggedInUser.entity

fun getLoggedInUser(): Entity = loggedInUser

/**
 * Each get() on the supplier reads loggedInUser again, so it yields the user signed in when get()
 * is called, not when the supplier was made.
 */
val currentUser: Supplier<Entity>
    get() = Supplier { loggedInUser }

val permissions: PermissionsImpl
    /**
     * Renamed so the getter does not clash with getPermissions below.
     */
    @JvmName("permissions")
    get() = ServiceLocator.getBean("permissions") as PermissionsImpl

fun getPermissions(): PermissionsImpl = permissions

val issueSearchParser: IssueSearchParser
    /**
     * Renamed so the getter does not clash with getIssueSearchParser below.
     */
    @JvmName("issueSearchParser")
    get() = ServiceLocator.getBean("issueSearchParser") as IssueSearchParser

fun getIssueSearchParser(): IssueSearchParser = issueSearchParser

val textIndexManager: TextIndexManager
    get() = ServiceLocator.getBean("textIndexManager") as TextIndexManager

val textSearcher: TextSearcher
    get() = ServiceLocator.getBean("textSearcher") as TextSearcher

val issueListenerContainer: IssueListenerContainer
    get() = ServiceLocator.getBean("issueListenerContainer") as IssueListenerContainer

val issueLinkTypeAux: IssueLinkTypeAux
    get() = ServiceLocator.getBean("issueLinkTypeAux") as IssueLinkTypeAux

val linkAssociationsCache: LinkAssociationsCache
    /**
     * Renamed so the getter does not clash with getLinkAssociationsCache below.
     */
    @JvmName("linkAssociationsCache")
    get() = ServiceLocator.getBean("linkAssociationsCache") as LinkAssociationsCache

fun getLinkAssociationsCache(): LinkAssociationsCache = linkAssociationsCache

val issueLinkPrototypeService: IssueLinkPrototypeService
    get() = ServiceLocator.getBean("issueLinkPrototypeService") as IssueLinkPrototypeService

val notificationSettingsRestorers: NotificationSettingsRestorers
    get() = ServiceLocator.getBean("notificationSettingsRestorers") as NotificationSettingsRestorers

val hubUuidResolver: HubUuidResolver
    get() = ServiceLocator.getBean("hubUuidResolver") as HubUuidResolver

val diskSpaceManagement: DiskSpaceManagement
    get() = ServiceLocator.getBean("diskSpaceManagement") as DiskSpaceManagement

val licenseLimitationProvider: LicenseLimitationProvider
    get() = ServiceLocator.getBean("licenseLimitationProvider") as LicenseLimitationProvider

val issueCopyHandlers: XdIssueCopyHandler
    get() = ServiceLocator.getBean("issueCopyHandlers") as XdIssueCopyHandler

val userRegistrationHandlers: UserRegistrationHandlers
    get() = ServiceLocator.getBean("userRegistrationHandlers") as UserRegistrationHandlers

val restSettings: RestSettings
    get() = ServiceLocator.getBean("restSettings") as RestSettings

val silentApplyEventMarker: EventMarker
    get() = ServiceLocator.getBean("silentApplyEventMarker") as EventMarker

val systemApplyEventMarker: EventMarker
    /**
     * Renamed so the getter does not clash with getSystemApplyEventMarker below.
     */
    @JvmName("systemApplyEventMarker")
    get() = ServiceLocator.getBean("systemApplyEventMarker") as EventMarker

fun getSystemApplyEventMarker(): EventMarker = systemApplyEventMarker

/**
 * The property name differs from the bean name: it reads the bean "externalIssueLinksProviders".
 */
val externalLinksProviders: ExternalIssueLinksProviders
    get() = ServiceLocator.getBean("externalIssueLinksProviders") as ExternalIssueLinksProviders

val projectUsagesProvider: ProjectUsagesProvider
    get() = ServiceLocator.getBean("projectUsagesProvider") as ProjectUsagesProvider

/**
 * Each read of entity.asIssue calls Issue.wrap anew on the receiver.
 */
val Entity.asIssue: Issue
    get() = Issue.wrap(this)

/**
 * Internal, so it is visible only within this module.
 */
internal val parametrizedActionFieldPredicateProvider: ParametrizedActionFieldPredicateProvider
    get() = ServiceLocator.getBean("parametrizedActionFieldPredicateProvider") as ParametrizedActionFieldPredicateProvider

val textSearchHighlighter: TextSearchHighlighter
    get() = ServiceLocator.getBean("textSearchHighlighter") as TextSearchHighlighter
