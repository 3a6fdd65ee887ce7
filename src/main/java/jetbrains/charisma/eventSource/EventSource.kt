/*
 * Shares one seeded SHA1PRNG generator for ticket tokens, and reads the omitEventNames flag, which
 * is true only for the exact string "true".
 */
package jetbrains.charisma.eventSource

import java.security.SecureRandom
import javax.ws.rs.core.UriInfo
import jetbrains.gap.resource.get

internal val rng: SecureRandom = SecureRandom.getInstance("SHA1PRNG").apply { nextInt() }

val UriInfo.omitEventNames: Boolean get() = "true" == this["omitEventNames"]
