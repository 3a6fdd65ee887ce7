package jetbrains.youtrack.gaprest

import org.glassfish.jersey.server.ResourceConfig

/** Registers the application's filters and features with the REST servlet's configuration. */
interface GapInit {
    operator fun invoke(config: ResourceConfig)
}
