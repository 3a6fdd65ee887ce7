package jetbrains.youtrack.rest

import jetbrains.youtrack.api.heldesk.HelpdeskFormOriginsProvider
import org.springframework.stereotype.Component

/**
 * A plain stand-in for the helpdesk forms, which this module does not hold: no page embeds one, so they add no
 * allowed origin.
 */
@Component("helpdeskFormOriginsProvider")
class HelpdeskFormOriginsProviderImpl : HelpdeskFormOriginsProvider {
    override val helpdeskFormAllowedOrigins: Set<String>
        get() = emptySet()
}
