/*
 * Declares a non-internal per-group flag, off by default, that makes agent comments private by
 * default; its name and description are looked up through the localizer by message key on every
 * access.
 */
package jetbrains.charisma.maintenance.featureFlags

import jetbrains.charisma.maintenance.featureFlags.base.PerGroupAbstractFeatureFlag
import jetbrains.youtrack.core.l10n.localizer

class PrivateAgentCommentByDefaultFeatureFlag : PerGroupAbstractFeatureFlag("jetbrains.youtrack.feature.privateAgentCommentByDefault", false) {
    override val isInternal: Boolean get() = false

    override val displayedName: String get() = localizer.localizedMsg("FeatureFlag.default_private_comment")

    override val description: String get() = localizer.localizedMsg("FeatureFlag.default_private_comment_description")

    override val canBeSwitchedOff: Boolean get() = true
}
