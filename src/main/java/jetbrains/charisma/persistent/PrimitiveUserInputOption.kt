/*
 * Wraps one string as a user input option that is always accessible and uses that string as both
 * id and presentation; reading either throws if the string is null.
 */
package jetbrains.charisma.persistent

import jetbrains.gap.resource.metadata.readOnlyDelegate

open class PrimitiveUserInputOption(private val value: String?) : UserInputOption() {
    override fun isAccessible() = true
    override val id: String by readOnlyDelegate { value!! }
    override val presentation: String by readOnlyDelegate { value!! }
}
