/*
 * Base field value that wraps an optional entity, returns it as fieldValue (null when none is
 * given) and counts as accessible for every user and context.
 */
package jetbrains.charisma.parser.filter

import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.core.persistent.user.XdUser

abstract class NullableFieldValue<T>(private val entity: T? = null, keyword: String? = null, description: String? = null, matchingStart: Int = 0, shouldSuggest: Boolean = true) : BaseFieldValue<T>(keyword, description, matchingStart, shouldSuggest) {

    override val fieldValue: T?
        get() = entity

    override fun isAccessible(context: IContext, user: XdUser): Boolean {
        return true
    }
}
