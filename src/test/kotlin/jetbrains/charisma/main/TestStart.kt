package jetbrains.charisma.main

import java.io.ByteArrayOutputStream
import java.net.URI
import java.nio.file.Files
import java.nio.file.Path
import javax.servlet.ServletContextEvent
import javax.servlet.http.HttpServletRequest
import jetbrains.charisma.main.config.ConfigurationUtil
import jetbrains.charisma.main.config.youtrackConfigurators
import jetbrains.charisma.maintenance.featureFlags.featureFlagProvider
import jetbrains.charisma.persistent.restSettings
import jetbrains.youtrack.config.ringConfig
import jetbrains.charisma.parser.userPrefixTreeCreator
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.api.application.ApplicationState
import jetbrains.youtrack.config.applicationStateHolder
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.persistent.user.XdUserGroupRoot
import jetbrains.youtrack.core.security.getPrincipalManager
import jetbrains.youtrack.core.security.cache.PermissionCache
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.core.transactionalReadonly
import jetbrains.youtrack.parser.impl.PrefixTreesImpl
import jetbrains.youtrack.spring.runtime.ServiceLocator
import org.glassfish.jersey.internal.MapPropertiesDelegate
import org.glassfish.jersey.internal.inject.AbstractBinder
import org.glassfish.jersey.server.ApplicationHandler
import org.glassfish.jersey.server.ContainerRequest
import org.springframework.mock.web.MockHttpServletRequest
import org.springframework.mock.web.MockServletContext

/**
 * Starts the web application as its host does, on a temporary store: the start runs up to the licence step and stops
 * there with the code's own error. Behind that check, [started] runs the rest of the start as it stands after that
 * step, but the refactorings (none are listed) and the scheduler: the permission cache, the unique indexes, the
 * warm-up, the start parameters (base URL, root's password "secret") with the mail and Jabber senders set to the
 * stored settings, the prefix trees, the sign-in service, the user tree and the lifecycle states up to RUNNING.
 */
object TestStart {
    val databaseLocation: Path = Files.createTempDirectory("store")

    /**
     * The application state when the start stopped.
     */
    var stoppedAt: ApplicationState? = null

    /**
     * The error that stopped the start.
     */
    val startError: Throwable by lazy {
        System.setProperty("database.location", databaseLocation.toString())
        val servletContext = MockServletContext()
        try {
            YouTrackServletContextListener().contextInitialized(ServletContextEvent(servletContext))
            throw AssertionError("the start passed the licence step")
        } catch (e: RuntimeException) {
            if (ServiceLocator.isInited()) stoppedAt = applicationStateHolder.get()
            e
        }
    }

    val started: Unit by lazy {
        startError
        transactional { ServiceLocator.getBean<PermissionCache>().init() }
        DnqUtils.initUniqueProperties()
        YouTrackWarmUp.warmUp()
        transactional {
            featureFlagProvider.hashCode()
            restSettings.hashCode()
            ConfigurationUtil.parseConfiguration(mapOf("baseUrl" to "http://localhost:8080", "overrideRootPassword" to "secret"))
            youtrackConfigurators.configure()
        }
        transactionalReadonly { (ServiceLocator.getBean("prefixTrees") as PrefixTreesImpl).init() }
        applicationStateHolder.set(ApplicationState.PREFIX_TREES_INITIALIZED)
        ringConfig.initHubIntegration()
        transactionalReadonly { userPrefixTreeCreator.installUsers() }
        applicationStateHolder.set(ApplicationState.APP_LIFECYCLE_FIRST_START)
        applicationStateHolder.set(ApplicationState.APP_LIFECYCLE_START)
        applicationStateHolder.set(ApplicationState.RUNNING)
    }

    /**
     * Runs [block] in a transaction, acting for the user of that login.
     */
    fun <T> asUser(login: String, block: () -> T): T = transactional {
        getPrincipalManager().setTemporaryServerPrincipal(XdUser.findUser(login)!!)
        try {
            block()
        } finally {
            getPrincipalManager().unsetTemporaryServerPrincipal()
        }
    }

    /**
     * A new project of root's with its team; call in a transaction.
     */
    fun newProject(name: String, shortName: String): XdProject {
        val root = XdUser.findUser("root")!!
        return XdProject.new { this.name = name; this.shortName = shortName; leader = root; team = XdUserGroup.new { this.name = "$name Team" } }
            .also { XdUserGroupRoot.get().roots.add(it.team) }
    }

    /**
     * A new issue of root's in [project], stored raw as a database holds it: a new issue passes the licence's disk-space
     * check, which no test can. Call in a transaction.
     */
    fun newIssue(project: XdProject, summary: String): XdIssue = XdIssue.wrap(XdIssue.session.newEntity(XdIssue.entityType)).apply {
        reporter = XdUser.findUser("root")!!
        updatedBy = reporter
        this.project = project
        this.summary = summary
        created = System.currentTimeMillis()
        updated = created
        numberInProject = project.nextIssueNumber()
    }

    /**
     * The REST application as its servlet serves it, in memory.
     */
    private val rest: ApplicationHandler by lazy {
        startError
        ApplicationHandler(YouTrackRestApplication().register(object : AbstractBinder() {
            override fun configure() {
                bind(MockHttpServletRequest()).to(HttpServletRequest::class.java)
            }
        }))
    }

    /**
     * Sends a request to the REST application; the status, the body and the headers that it answers.
     */
    fun request(method: String, path: String): Triple<Int, String, Map<String, String>> {
        val out = ByteArrayOutputStream()
        val request = ContainerRequest(URI("http://localhost/api/"), URI("http://localhost/api/$path"), method, null, MapPropertiesDelegate(), null)
        val response = rest.apply(request, out).get()
        return Triple(response.status, out.toString(Charsets.UTF_8), response.stringHeaders.mapValues { it.value.joinToString() })
    }
}
