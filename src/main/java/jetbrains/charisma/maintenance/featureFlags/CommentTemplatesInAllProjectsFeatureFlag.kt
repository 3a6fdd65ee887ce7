/*
 * Declares an internal per-group flag, off by default, that makes the comment template feature
 * available for use in any project.
 */
package jetbrains.charisma.maintenance.featureFlags

import jetbrains.charisma.maintenance.featureFlags.base.PerGroupAbstractFeatureFlag

class CommentTemplatesInAllProjectsFeatureFlag : PerGroupAbstractFeatureFlag("jetbrains.youtrack.feature.commentTemplatesInAllProjects", false) {
    override val isInternal: Boolean
        get() = true

    override val displayedName: String
        get() = "Comment Templates"

    override val description: String
        get() = "Activate the comment template feature for use in any YouTrack project"

    override val canBeSwitchedOff: Boolean
        get() = true
}
