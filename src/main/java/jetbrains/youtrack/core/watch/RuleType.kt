package jetbrains.youtrack.core.watch

import jetbrains.youtrack.core.l10n.localizer

/**
 * What a watch rule does; each type is one bit of the rule's mask.
 */
enum class RuleType(val mask: Int) {
    NOTIFY_ON_NEW_ISSUE(1 shl 0),
    NOTIFY_ON_ISSUE_UPDATE(1 shl 1),
    NOTIFY_ON_COMMENT_POST(1 shl 2),
    NOTIFY_ON_ISSUE_RESOLVE(1 shl 3),
    NOTIFY_ON_VOTE(1 shl 4),
    UNTAG_ON_RESOLVE(1 shl 6);

    fun getName(): String = localizer.localizedMsg("RuleType.$name")

    val description: String
        get() = localizer.localizedMsg("RuleType.$name.description")

    companion object {
        /**
         * The notifications a watcher of a tag can choose.
         */
        val tagsRuleTypes: List<RuleType> = listOf(NOTIFY_ON_NEW_ISSUE, NOTIFY_ON_ISSUE_UPDATE, NOTIFY_ON_COMMENT_POST,
            NOTIFY_ON_ISSUE_RESOLVE, NOTIFY_ON_VOTE)

        /**
         * True when the two masks share a bit.
         */
        fun matches(mask: Int, typeMask: Int): Boolean = mask and typeMask != 0

        fun `is`(mask: Int, typeMask: Int): Boolean = matches(mask, typeMask)
    }
}
