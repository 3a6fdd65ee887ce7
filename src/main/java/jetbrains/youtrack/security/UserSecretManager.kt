/*
 * Exposes over JMX an operation that replaces one user's secret with a newly generated one and
 * returns it, running the work through transactionalInScope against the container from
 * WebLocalScope.
 */
package jetbrains.youtrack.security

import jetbrains.youtrack.api.webr.ContainerAware
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.jmx.ManagedResourceType
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.spring.controller.BeanContainer
import jetbrains.youtrack.spring.controller.WebLocalScope

import org.springframework.jmx.export.annotation.ManagedOperation
import org.springframework.jmx.export.annotation.ManagedResource
import org.springframework.stereotype.Component

/**
 * Jmx operations to manage user secret
 */
@Component("UserSecretManager")
@LocalScoped
@ManagedResource(description = "User secrets manager")
@ManagedResourceType("Security")
class UserSecretManager : ContainerAware {
    override val container: BeanContainer = WebLocalScope.container

    @ManagedOperation(description = "regenerate secret for user")
    fun regenerateSecret(userId: String): String = transactionalInScope { session ->
        val user = XdUser.wrap(session.getEntity(session.toEntityId(userId)))
        // The new secret is stored on the user and also returned, so the JMX caller sees the value
        // that was set.
        SecretGenerationRegistrationHandler.newSecret().also { user.secret = it }
    }
}
