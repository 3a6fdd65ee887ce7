/*
 * Supplies a build marker as a no-argument function that returns ReleasedBuild.ANCIENT_TIMES on
 * every call.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.ReleasedBuild

public object IssueAncientBuild : () -> jetbrains.youtrack.gaprest.doc.model.ReleasedBuild {
    override fun invoke(): jetbrains.youtrack.gaprest.doc.model.ReleasedBuild {
        return ReleasedBuild.ANCIENT_TIMES
    }
}
