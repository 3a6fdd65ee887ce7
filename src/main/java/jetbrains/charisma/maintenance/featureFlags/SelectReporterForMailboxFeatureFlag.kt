/*
 * Declares a non-internal global flag, off by default, for selecting a reporter for mailboxes; its
 * name and description are looked up through the localizer by message key.
 */
package jetbrains.charisma.maintenance.featureFlags

import jetbrains.charisma.maintenance.featureFlags.base.GlobalAbstractFeatureFlag
import jetbrains.youtrack.core.l10n.localizer

class SelectReporterForMailboxFeatureFlag : GlobalAbstractFeatureFlag("jetbrains.youtrack.feature.selectReporterForMailbox", false) {
    override val displayedName: String
        get() = localizer.localizedMsg("FeatureFlag.mailbox_reporter.name")

    override val description: String
        get() = localizer.localizedMsg("FeatureFlag.mailbox_reporter.description")

    override val canBeSwitchedOff: Boolean
        get() = true

    override val isInternal: Boolean
        get() = false
}
