package jetbrains.youtrack.rest

import java.util.Locale
import jetbrains.youtrack.core.persistent.SelfRegisteredXdListener
import jetbrains.youtrack.spring.runtime.ServiceLocator
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.util.hasChanges
import org.springframework.stereotype.Service

@Service
class AllowedOriginsListener : SelfRegisteredXdListener<XdAllowedOriginsSettings>() {

    // The bean name is the class simple name with a lowercase first letter
    private val restSettings: RestSettings get() {
        return ServiceLocator.getBean(RestSettings::class.java.simpleName.replaceFirstChar { letter -> letter.lowercase(Locale.ROOT) }) as RestSettings
    }

    override fun updatedSync(old: XdAllowedOriginsSettings, current: XdAllowedOriginsSettings) {
        // Recomputes only when the allowedOrigins link changed, not on other setting edits.
        if (old.hasChanges(XdAllowedOriginsSettings::allowedOrigins)) {
            // Replaces the whole set. Entries whose getOrigin returns null are dropped, and
            // duplicates collapse.
            restSettings.localAllowedOrigins = current.allowedOrigins.asIterable()
                .mapNotNull { origin -> getOrigin(origin.origin) }
                .toSet()
        }
    }
}
