/*
 * Matches parsed field values only when the logged-in user can access them, checked with a command
 * context created for that user.
 */
package jetbrains.charisma.persistent

import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.context.contextFactory
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.parser.api.IPredicate

object IsAccessiblePredicate : IPredicate {
    /**
     * Any value that is not an IFieldValue, including null, matches.
     */
    override fun matches(value: Any?) = when (value) {
        is IFieldValue<*> -> value.isAccessible(contextFactory.createCommandContext(loggedInUser), loggedInUser)
        else -> true
    }
}
