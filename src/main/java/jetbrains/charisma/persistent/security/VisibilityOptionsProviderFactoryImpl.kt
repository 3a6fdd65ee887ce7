/*
 * Spring-registered factory that builds visibility options providers from two injected
 * collaborators; getProvider must run only after injection has filled both lateinit fields.
 */
package jetbrains.charisma.persistent.security

import jetbrains.charisma.persistence.security.VisibilityOptionsProviderFactory
import jetbrains.charisma.persistent.queries.YouTrackTransientQueryEngine
import jetbrains.youtrack.api.ring.RingTeamApi
import jetbrains.youtrack.core.annotations.LocalScoped
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.beans.factory.annotation.Qualifier
import org.springframework.stereotype.Service

@Service("visibilityOptionsProviderFactory")
@LocalScoped
class VisibilityOptionsProviderFactoryImpl : VisibilityOptionsProviderFactory {
  @Autowired
  lateinit var ringTeamApi: RingTeamApi

  /**
   * The qualifier selects the bean named queryEngine when several query engine beans exist.
   */
  @Autowired
  @Qualifier("queryEngine")
  lateinit var queryEngine: YouTrackTransientQueryEngine

  /**
   * Each call returns a new provider instance.
   */
  override fun getProvider(): XdVisibilityOptionsProvider {
    return VisibilityOptionsProviderImpl(ringTeamApi, queryEngine)
  }
}
