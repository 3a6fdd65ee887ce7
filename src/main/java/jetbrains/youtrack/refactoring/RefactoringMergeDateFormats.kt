/*
 * Renames the date format stored in user profiles from each old format name to its replacement,
 * then does the same for the application-wide default. Pairs are handled one at a time, and
 * markApplied runs only after all of them.
 */
package jetbrains.youtrack.refactoring

import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.youtrack.persistent.XdUserProfile
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.query
import kotlinx.dnq.query.take
import kotlinx.dnq.query.toList

open class RefactoringMergeDateFormats : XdRefactoring() {
    companion object {
        /**
         * Keys are the stored format names to replace and values their replacements. A key matches
         * only when the stored string is exactly equal.
         */
        val formats: Map<String, String> = mapOf(
                "youtrack.datefieldformat.short_dayfirst"   to "youtrack.datefieldformat.short_dayfirst_with_time",
                "youtrack.datefieldfromat.short_monthfirst" to "youtrack.datefieldfromat.short_monthfirst_with_time",
                "youtrack.datefieldformat.medium"           to "youtrack.datefieldformat.medium_with_24h",
                "youtrack.datefieldformat.long"             to "youtrack.datefieldformat.long_with_24h",
                "youtrack.datefieldformat.iso_format"       to "youtrack.datefieldformat.iso_format_with_time"
        )
    }

    override fun apply() {
        for ((fromFormat, toFormat) in formats) {
            doUnit("%d profiles processed for $fromFormat") { limit ->
                val profiles = XdUserProfile.query(XdUserProfile::dateFieldFormatName eq fromFormat)
                        .take(limit)
                        .toList()
                profiles.forEach {
                    it.dateFieldFormatName = toFormat
                }
                // number of profiles changed in this unit
                profiles.size
            }
            // The global default changes only when it equals the old name, so a default already
            // set to another format is left alone.
            if (xdApplicationMetaData.defaultDateFieldFormat == fromFormat) {
                xdApplicationMetaData.defaultDateFieldFormat = toFormat
            }
        }
        markApplied()
    }
}
