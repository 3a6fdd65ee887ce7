/*
 * Deletes every issue tag named starTagName when the base check passes and a system property
 * enables it. Each tag's issues are detached while acting as the tag's owner, then the tag is
 * deleted, and the refactoring is marked applied after all tags.
 */
package jetbrains.youtrack.refactoring.old

import jetbrains.youtrack.core.security.principalManager
import jetbrains.youtrack.persistent.XdIssueTag
import jetbrains.youtrack.refactoring.XdRefactoring
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.toList
import mu.KLogging

class RefactoringMergeStarAndZvezdaFlags : XdRefactoring() {

    override val name: String = "jetbrains.charisma.refactoring.RefactoringMergeStarAndZvezdaFlags"

    private val starTagName = "Звезда"

    override fun shouldApply(): Boolean {
        // Boolean.getBoolean is true only when the property exists and equals "true", ignoring
        // case.
        return super.shouldApply() && java.lang.Boolean.getBoolean(KEY_TO_ENABLE)
    }

    override fun apply() {
        val zvezdaTags = XdIssueTag.filter { it.name eq starTagName }.toList()
        for (tag in zvezdaTags) {
            val owner = tag.owner
            val user = tag.owner

            try {
                principalManager.setTemporaryServerPrincipal(user)

                logger.info("Removing tag for user ${owner.login}")

                tag.issues.clear()
            } finally {
                // Runs even if clearing fails, so the owner's principal never stays set past its
                // own tag.
                principalManager.unsetTemporaryServerPrincipal()
            }
            tag.delete()
        }

        markApplied()
    }

    companion object : KLogging() {
        private const val KEY_TO_ENABLE = "jetbrains.youtrack.refacroring.mergeStarAndZvezda"
    }
}
