package jetbrains.youtrack.eventSource

import java.security.SecureRandom

import javax.ws.rs.core.UriInfo

import jetbrains.gap.resource.get

// the first nextInt() call forces the generator to seed itself
val rng: SecureRandom = SecureRandom.getInstance("SHA1PRNG").apply { nextInt() }

/**
 * Only the exact lowercase "true" enables it; an absent or other value gives false.
 */
val UriInfo.omitEventNames: Boolean
    get() = "true" == get("omitEventNames")
