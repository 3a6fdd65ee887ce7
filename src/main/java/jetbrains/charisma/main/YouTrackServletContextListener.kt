package jetbrains.charisma.main

import javax.servlet.ServletContext
import javax.servlet.ServletContextEvent
import javax.servlet.ServletContextListener
import jetbrains.youtrack.spring.runtime.ServiceLocator
import kotlinx.dnq.XdModel
import mu.KLogging
import org.springframework.web.context.WebApplicationContext
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext

/**
 * The web application's start: builds the Spring context over the project's packages, hands it to [ServiceLocator]
 * (which runs the [jetbrains.youtrack.spring.runtime.ServiceLocatorListener]s, [YouTrackInit] last) and shuts down
 * with the servlet context.
 */
class YouTrackServletContextListener : ServletContextListener {
  companion object : KLogging()

  /**
   * A start that fails shuts down what it opened before the failure leaves: the host calls [contextDestroyed] only
   * after a start that returned.
   */
  override fun contextInitialized(event: ServletContextEvent) {
    try {
      start(event.servletContext)
    } catch (e: Throwable) {
      if (ServiceLocator.isInited()) contextDestroyed(event)
      throw e
    }
  }

  /**
   * Builds the context and runs the start; a failure leaves the context open.
   */
  fun start(servletContext: ServletContext) {
    val context = AnnotationConfigWebApplicationContext()
    context.servletContext = servletContext
    context.scan("jetbrains.charisma", "jetbrains.youtrack", "jetbrains.mps.webr", "webr.framework")
    servletContext.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, context)
    // The entity types are known before the beans are made: some read the model when they are built.
    XdModel.scanJavaClasspath("jetbrains.youtrack", "jetbrains.charisma")
    ServiceLocator.init(context, servletContext)
  }

  override fun contextDestroyed(event: ServletContextEvent) {
    try {
      YouTrackShutdown.shutdown()
    } finally {
      ServiceLocator.close()
    }
  }
}
