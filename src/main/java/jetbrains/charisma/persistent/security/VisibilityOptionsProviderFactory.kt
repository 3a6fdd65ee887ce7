/*
 * Supplies the visibility options provider that VisibilityGroups uses. Each read of provider
 * creates a new IssueVisibilityOptionsProviderImpl around the injected query engine, so injection
 * must finish before the first read.
 */
package jetbrains.charisma.persistent.security

import jetbrains.charisma.persistent.queries.YouTrackTransientQueryEngine
import jetbrains.youtrack.core.annotations.LocalScoped

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.beans.factory.annotation.Qualifier
import org.springframework.stereotype.Service

@Service("visibilityOptionsProviderFactory")
@LocalScoped
open class VisibilityOptionsProviderFactory {
    @Autowired
    @Qualifier("queryEngine")
    lateinit var queryEngine: YouTrackTransientQueryEngine

    val provider: IssueVisibilityOptionsProvider
        get() = IssueVisibilityOptionsProviderImpl(queryEngine)
}
