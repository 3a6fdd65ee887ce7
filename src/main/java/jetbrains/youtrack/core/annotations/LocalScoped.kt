package jetbrains.youtrack.core.annotations

import jetbrains.youtrack.spring.controller.WebLocalScope
import org.springframework.context.annotation.Scope

/**
 * A bean (class or `@Bean` method) that lives once per bean container of [WebLocalScope].
 */
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
@Scope(WebLocalScope.NAME)
annotation class LocalScoped
