/*
 * Enumerates the four built-in issue link types by message keys and resolves their display names
 * through the localizer. The no-argument getters use xdApplicationMetaData.locale, while the
 * overloads accept an explicit Locale.
 */
package jetbrains.charisma.persistent.link

import java.util.Locale
import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.youtrack.core.l10n.ILocalizer
import jetbrains.youtrack.core.l10n.localizer

enum class SuppliedIssueLink {
    SUBTASK("youtrack.links.subtask.name", "youtrack.links.subtask.target_to_source",
            "youtrack.links.subtask.source_to_target"),
    DUPLICATES("youtrack.links.duplicate.name", "youtrack.links.duplicate.target_to_source",
            "youtrack.links.duplicate.source_to_target"),
    /**
     * Uses the two-argument constructor, so targetToSourceId stays null and getTargetToSource
     * returns an empty string.
     */
    RELATES("youtrack.links.relates.name", "youtrack.links.relates.source_to_target"),
    DEPEND("youtrack.links.depend.name", "youtrack.links.depend.target_to_source",
            "youtrack.links.depend.source_to_target");

    private var nameId: String
    private var targetToSourceId: String? = null
    private var sourceToTargetId: String

    fun getName() = getName(xdApplicationMetaData.locale)

    fun getName(locale: Locale): String {
        return localizer.getMsgInLocale(nameId, locale)
    }

    fun getTargetToSource() = getTargetToSource(xdApplicationMetaData.locale)

    fun getTargetToSource(locale: Locale): String {
        val linkId = targetToSourceId
        // A null or empty key yields an empty string without calling the localizer.
        return if (linkId != null && linkId.isNotEmpty()) localizer.getMsgInLocale(linkId, locale) else ""
    }

    /**
     * Unlike getName() and getTargetToSource(), resolves through localizer.localizedMsg instead of
     * passing xdApplicationMetaData.locale.
     */
    fun getSourceToTarget(): String {
        return localizer.localizedMsg(sourceToTargetId)
    }

    fun getSourceToTarget(locale: Locale): String {
        return localizer.getMsgInLocale(sourceToTargetId, locale)
    }

    constructor(nameId: String, targetToSourceId: String, sourceToTargetId: String) {
        this.nameId = nameId
        this.targetToSourceId = targetToSourceId
        this.sourceToTargetId = sourceToTargetId
    }

    constructor(nameId: String, sourceToTargetId: String) {
        this.nameId = nameId
        this.sourceToTargetId = sourceToTargetId
    }

    companion object {
        /**
         * Compares only against names in ILocalizer.DEFAULT_LOCALE, so a name in another locale
         * does not match, and first throws NoSuchElementException when nothing matches.
         */
        fun getByName(name: String): SuppliedIssueLink = values().first { it.getName(ILocalizer.DEFAULT_LOCALE) == name }
    }
}
