package jetbrains.charisma.main.config

import org.springframework.stereotype.Service

/**
 * Runs every configurator bean.
 */
@Service("youtrackConfigurators")
class YoutrackConfigurators(private val configurators: List<YoutrackConfigurator>) {
    fun configure() {
        configurators.forEach { it.configure() }
    }
}
