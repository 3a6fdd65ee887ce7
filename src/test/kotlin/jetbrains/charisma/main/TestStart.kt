package jetbrains.charisma.main

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.youtrack.license.License
import com.youtrack.license.LicenseType
import com.youtrack.license.Product
import java.io.ByteArrayOutputStream
import java.net.URI
import java.net.URLDecoder
import java.nio.file.Files
import java.nio.file.Path
import java.util.Base64
import jetbrains.charisma.persistent.textIndexManager
import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.api.application.ApplicationState
import jetbrains.youtrack.api.textindex.suspended
import jetbrains.youtrack.config.applicationStateHolder
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.getPrincipalManager
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.license.CharismaLicenseChecker
import jetbrains.youtrack.license.CharismaLicenseCheckerContainer
import jetbrains.youtrack.spring.runtime.ServiceLocator
import jetbrains.youtrack.spring.runtime.ServiceLocatorListener
import org.glassfish.jersey.servlet.ServletContainer
import org.junit.jupiter.api.Assertions.assertNull
import org.springframework.beans.factory.support.DefaultListableBeanFactory
import org.springframework.context.ConfigurableApplicationContext
import org.springframework.mock.web.MockHttpServletRequest
import org.springframework.mock.web.MockHttpServletResponse
import org.springframework.mock.web.MockServletConfig
import org.springframework.mock.web.MockServletContext
import org.springframework.objenesis.ObjenesisStd
import org.springframework.web.context.support.WebApplicationContextUtils

/**
 * The state that a read licence leaves: no expiry, no user or disk limit. Test code only: no key exists, and the key
 * reader refuses every key.
 */
object ReadLicence : License {
    override val generationTime = System.currentTimeMillis() - 86_400_000L
    override val expirationTime = Long.MAX_VALUE
    override val upgradeExpirationTime = Long.MAX_VALUE
    override val licenseType = LicenseType.COMMERCIAL
    override val product = Product.YOUTRACK
    override val minorVersion = 0
    override val isHosted = false
    override val userCount = Int.MAX_VALUE
    override val agentCount = 0
    override val diskSpace = Int.MAX_VALUE
    override val isGuestBanForbidden = false
    override val isLogoChangeForbidden = false
}

/**
 * Starts the web application as its host does, on a temporary store, with the start parameters base URL and root's
 * password "secret": the start runs up to the licence step and stops there with the code's own error. Behind that
 * check, [started] puts a read licence's state in place and runs the rest of the start as the start runs it after
 * that step.
 */
object TestStart {
    val databaseLocation: Path = Files.createTempDirectory("store")

    private val servletContext = MockServletContext().apply {
        addInitParameter("baseUrl", "http://localhost:8080")
        addInitParameter("overrideRootPassword", "secret")
    }

    /**
     * The application state when the start stopped.
     */
    var stoppedAt: ApplicationState? = null

    /**
     * The error that stopped the start.
     */
    val startError: Throwable by lazy {
        System.setProperty("database.location", databaseLocation.toString())
        try {
            YouTrackServletContextListener().start(servletContext)
            throw AssertionError("the start passed the licence step")
        } catch (e: RuntimeException) {
            if (ServiceLocator.isInited()) stoppedAt = applicationStateHolder.get()
            e
        }
    }

    private val beanFactory
        get() = (WebApplicationContextUtils.getRequiredWebApplicationContext(servletContext) as ConfigurableApplicationContext).beanFactory

    /**
     * Puts in place the state that the licence step leaves with a read licence: the licence in the "charismaLicenseChecker"
     * container, its name and key text stored (raw: the key reader refuses every key), the licence checked once in a
     * writable transaction.
     */
    private fun putReadLicence() {
        val container = ObjenesisStd().newInstance(CharismaLicenseCheckerContainer::class.java)
        CharismaLicenseCheckerContainer::class.java.getDeclaredField("license").apply { isAccessible = true }.set(container, ReadLicence)
        beanFactory.registerSingleton("charismaLicenseChecker", container)
        val id = transactional { xdApplicationMetaData.entity.id }
        DnqUtils.getTransientStore().persistentStore.executeInTransaction { txn ->
            txn.getEntity(id).apply { setBlobString("username", "test"); setBlobString("license", "test") }
        }
        assertNull(transactional { CharismaLicenseChecker.licenseError })
    }

    val started: Unit by lazy {
        startError
        putReadLicence()
        textIndexManager.suspended { YouTrackInit.initAfterLicenseStep() }
        YouTrackInit.finishInit()
        beanFactory.getBeansOfType(ServiceLocatorListener::class.java).values
            .filter { "initWebApplication" in it.getDependeeNames() }.forEach { it.onAfterInit() }
    }

    /**
     * Runs [block] with the licence state taken away, as on a store with no licence.
     */
    fun <T> unlicensed(block: () -> T): T {
        started
        val container = beanFactory.getSingleton("charismaLicenseChecker")
        (beanFactory as DefaultListableBeanFactory).destroySingleton("charismaLicenseChecker")
        try {
            return block()
        } finally {
            beanFactory.registerSingleton("charismaLicenseChecker", container)
        }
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
     * The REST servlet as web.xml declares it.
     */
    private val rest: ServletContainer by lazy {
        started
        ServletContainer().apply {
            init(MockServletConfig(TestStart.servletContext, "rest").apply { addInitParameter("javax.ws.rs.Application", YouTrackRestApplication::class.java.name) })
        }
    }

    /**
     * Sends a request to the REST servlet, as [user] with root's password "secret" when one is given ("login:password" for
     * other credentials): a JSON [body], or the [files] as a multipart form, with the request [headers]. The status, the
     * body and the headers that it answers.
     */
    fun request(
        method: String, path: String, body: String? = null, user: String? = null, files: Map<String, ByteArray> = emptyMap(),
        headers: Map<String, String> = emptyMap()
    ): Triple<Int, String, Map<String, String>> {
        val request = MockHttpServletRequest(servletContext, method, "/api/" + path.substringBefore('?'))
        request.servletPath = "/api"
        request.isAsyncSupported = true
        request.pathInfo = URI("/" + path.substringBefore('?')).path
        request.queryString = path.substringAfter('?', "").ifEmpty { null }
        request.queryString?.split('&')?.forEach {
            request.addParameter(URLDecoder.decode(it.substringBefore('='), "UTF-8"), URLDecoder.decode(it.substringAfter('=', ""), "UTF-8"))
        }
        headers.forEach { (name, value) -> request.addHeader(name, value) }
        if (user != null) {
            val credentials = if (':' in user) user else "$user:secret"
            request.addHeader("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.toByteArray()))
        }
        if (body != null) {
            request.contentType = "application/json"
            request.setContent(body.toByteArray())
        }
        if (files.isNotEmpty()) {
            val boundary = "part-boundary"
            val content = ByteArrayOutputStream()
            files.forEach { (name, bytes) ->
                content.write("--$boundary\r\nContent-Disposition: form-data; name=\"file\"; filename=\"$name\"\r\nContent-Type: application/octet-stream\r\n\r\n".toByteArray())
                content.write(bytes)
                content.write("\r\n".toByteArray())
            }
            content.write("--$boundary--\r\n".toByteArray())
            request.contentType = "multipart/form-data; boundary=$boundary"
            request.setContent(content.toByteArray())
        }
        val response = MockHttpServletResponse()
        rest.service(request, response)
        return Triple(response.status, response.getContentAsString(Charsets.UTF_8), response.headerNames.associateWith { response.getHeaders(it).joinToString() })
    }

    /**
     * The JSON that [request] answers, failing unless it answered 200.
     */
    fun json(method: String, path: String, body: String? = null, user: String? = "root"): JsonNode {
        val (status, answer) = request(method, path, body, user)
        check(status == 200) { "$status $answer" }
        return ObjectMapper().readTree(answer)
    }

    /**
     * The jobs that `admin/jobs` lists to root with a name that [named] takes, once they have all ended: asked again, as a
     * client does, while there is none or one has not COMPLETED, FAILED or been CANCELLED, for at most a minute.
     */
    fun endedJobs(named: (String) -> Boolean): List<JsonNode> {
        val until = System.currentTimeMillis() + 60_000
        while (true) {
            val jobs = json("GET", "admin/jobs?fields=name,state(name),status").filter { named(it["name"].asText()) }
            if (jobs.isNotEmpty() && jobs.all { it.path("state").path("name").asText() in setOf("COMPLETED", "FAILED", "CANCELLED") } ||
                System.currentTimeMillis() > until) return jobs
            Thread.sleep(50)
        }
    }

    /**
     * A project of root's made through `POST admin/projects`: its id.
     */
    fun postProject(name: String, shortName: String): String {
        val root = json("GET", "users/me?fields=id")["id"].asText()
        return json("POST", "admin/projects?fields=id", """{"name":"$name","shortName":"$shortName","leader":{"id":"$root"}}""")["id"].asText()
    }

    /**
     * An issue that root reports in the project of [projectId] through `POST issues`: its id.
     */
    fun postIssue(projectId: String, summary: String, description: String = ""): String =
        json("POST", "issues?fields=id", """{"project":{"id":"$projectId"},"summary":"$summary","description":"$description"}""")["id"].asText()
}
