/*
 * Lets a saved search be used as a search value, matched by its name under the predefined
 * saved-search field. Only users who may read the saved search are offered it.
 */
package jetbrains.charisma.persistent.issueFolders

import jetbrains.charisma.keyword.predefinedFieldSavedQuery
import jetbrains.charisma.parser.filter.XdEntityFieldValue
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.XdSavedQuery
import jetbrains.youtrack.persistent.security.savedQuerySecurity

/**
 * Search keyword for a saved search, found by its name.
 */
class SavedQueryFieldValue(savedQuery: XdSavedQuery, matchingStart: Int) :
        XdEntityFieldValue<XdSavedQuery>(savedQuery, savedQuery.name, predefinedFieldSavedQuery.presentation, matchingStart) {

    override fun getAloneField(): IField = predefinedFieldSavedQuery

    /**
     * Only the user's read right to the saved search decides; the context is not used.
     */
    override fun isAccessible(context: IContext, user: XdUser): Boolean = savedQuerySecurity.canReadIgnoreUpdateUser(fieldValue, user)
}
