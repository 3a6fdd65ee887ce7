package jetbrains.youtrack.license

import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration

@Configuration(proxyBeanMethods = false)
class ReleaseDateManagerConfiguration {
    /**
     * The build writes no release date here, so the placeholder stands and the release date is the
     * time of the start.
     */
    @Bean("applicationReleaseDateManager")
    fun applicationReleaseDateManager() = ReleaseDateManager("@build.time@")
}
