/*
 * A REST-exposed colour style identified by an index into IndexedPallet, whose id is that index as
 * text.
 */
package jetbrains.charisma.persistence.customfields

import com.fasterxml.jackson.annotation.JsonIgnore

import jetbrains.gap.resource.Entity
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.color.IndexedPallet
import jetbrains.youtrack.gaprest.exception.LocalizedFieldException

@RestPublic
open class FieldStyle(private val index: Int? = 0) : Entity() {

    /**
     * A null index falls back to 0 here and in getStyle, so both agree.
     */
    override val id: String get() = (index ?: 0).toString()

    @JsonIgnore
    fun getStyle() = IndexedPallet.getByIndex(index ?: 0)

    /**
     * Background and foreground come from the same palette entry.
     */
    fun getBackground() = getStyle().bg
    fun getForeground() = getStyle().fg

    fun save(): FieldStyle {
        try {
            //if it throws, we forbid to create new instance
            val index = id.toInt()
            // Returns a new instance built from the parsed id rather than this one.
            return FieldStyle(index)
        } catch (nfe: NumberFormatException) {
            throw LocalizedFieldException("id", FieldStyle::class.java, t = "FieldColor.incorrect_style_id_provided")
        }
    }

    /**
     * Returns true with no permission check.
     */
    override fun isAccessible(): Boolean {
        return true
    }
}
