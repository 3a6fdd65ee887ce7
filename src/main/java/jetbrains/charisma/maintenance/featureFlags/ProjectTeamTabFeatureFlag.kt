/*
 * Registers a Spring bean for the per-group "Project team tab" flag. The flag is on by default, is
 * marked internal, and can be switched off.
 */
package jetbrains.charisma.maintenance.featureFlags

import jetbrains.charisma.maintenance.featureFlags.base.PerGroupFeatureFlag
import org.springframework.stereotype.Component

@Component("projectTeamTabFeatureFlag")
class ProjectTeamTabFeatureFlag : PerGroupFeatureFlag("jetbrains.youtrack.feature.projectTeamTab",
        "Project team tab", defaultValue = true) {
    override val isInternal: Boolean get() = true
    override val canBeSwitchedOff: Boolean get() = true
}
