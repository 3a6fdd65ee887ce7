/*
 * Supplies the user group named jetbrains-team, but only when the prodFeatureFlag bean is enabled;
 * otherwise it supplies null.
 */
package jetbrains.youtrack.service

import jetbrains.youtrack.api.features.FeatureFlag
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.spring.runtime.ServiceLocator
import org.springframework.stereotype.Component

@LocalScoped
@Component
class JetBrainsTeamLocator {
    /**
     * Lazy, so the flag and the group are read once per instance on first access and later flag
     * changes are not seen.
     */
    val jbTeam: XdUserGroup? by lazy {
        if (isProd) XdUserGroup.find("jetbrains-team") else null
    }

    private val isProd: Boolean
        get() {
            val flag = ServiceLocator.getBean<FeatureFlag>("prodFeatureFlag")
            return flag.isEnabled
        }
}
