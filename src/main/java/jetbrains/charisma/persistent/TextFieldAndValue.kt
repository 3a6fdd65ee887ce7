/*
 * A resource entity pairing a field id, which defaults to "text", with an optional value.
 */
package jetbrains.charisma.persistent

import jetbrains.gap.resource.Entity

open class TextFieldAndValue(override val id: String = "text", val value: String? = null) : Entity() {
    override fun isAccessible(): Boolean = true
}
