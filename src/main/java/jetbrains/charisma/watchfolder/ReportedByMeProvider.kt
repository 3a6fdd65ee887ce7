/*
 * Predefined saved search that builds its query from the locale's alias for the by field, followed
 * by ": " and getMe(locale).
 */
package jetbrains.charisma.watchfolder

import java.util.Locale

import jetbrains.charisma.keyword.predefinedFieldBy

import org.springframework.stereotype.Component

@Component("reportedByMe")
class ReportedByMeProvider : DefaultSavedQueryProvider {
    override val id: String
        get() = "reportedByMe"

    override val nameL10n: String
        get() = "youtrack.savedsearch.reported_by_me.name"

    override fun getQuery(locale: Locale): String {
        return predefinedFieldBy.getFilterAlias(locale).alias + ": " + getMe(locale)
    }
}
