/*
 * Nullable field value for an open range end, named "*" and given a localized description.
 */
package jetbrains.charisma.keyword

import jetbrains.charisma.Localization
import jetbrains.charisma.parser.filter.NullableFieldValue

open class OpenRangeFieldValue : NullableFieldValue<Any>() {

    override val name: String
        get() = "*"

    override fun getDescription(): String = Localization.openRangeDescription()
}
