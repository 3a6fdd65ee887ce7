/*
 * Spring injects all the YoutrackConfigurator beans as a list.
 */
package jetbrains.charisma.main.config

import jetbrains.youtrack.core.annotations.LocalScoped
import org.springframework.stereotype.Service

/**
 * Runs every configurator bean.
 */
@LocalScoped
@Service("youtrackConfigurators")
class YoutrackConfigurators(private val configurators: List<YoutrackConfigurator>) {
    fun configure() {
        // Runs them in list order, and one that throws stops the rest.
        configurators.forEach { it.configure() }
    }
}
