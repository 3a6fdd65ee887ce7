package jetbrains.charisma.keyword

import jetbrains.gap.resource.Entity
import jetbrains.youtrack.api.parser.LiteralUtils
import jetbrains.youtrack.api.search.RenderingUtil
import jetbrains.youtrack.parser.base.SuggestItem

open class FilterFieldValue(
        private val _fieldName: String? = null,
        private val _suggestItem: SuggestItem? = null
) : Entity() {
    /**
     * Both getters throw on first use if the constructor argument was omitted, so id, presentation
     * and query need suggestItem.
     */
    private val fieldName: String get() = _fieldName ?: throw NullPointerException("Not initialized with filter field name")
    private val suggestItem: SuggestItem get() = _suggestItem ?: throw NullPointerException("Not initialized with suggest item")
    override val id: String get() = suggestItem.option
    val presentation: String get() = suggestItem.option
    val query: String
        get() {
            // For example, prefix "#", option "Open" and no suffix give "#Open". A missing prefix
            // or suffix counts as empty.
            val queryValue = with(suggestItem) { ((prefix ?: "") + option + (suffix ?: "")).trim() }

            // Field names with and/or or other complex names must be wrapped in braces
            val normalizedFieldName =
                    if (LiteralUtils.containsAndOr(fieldName) || RenderingUtil.isComplexFieldName(fieldName)) {
                        "{$fieldName}"
                    } else {
                        fieldName
                    }

            // The result is "name: value", or "{name}: value" when the name was wrapped.
            return "$normalizedFieldName: $queryValue"
        }


    /**
     * A value of the field [filterFieldId], as the values of several fields are merged.
     */
    constructor(filterFieldId: String, filterFieldValue: FilterFieldValue) : this(filterFieldValue._fieldName, filterFieldValue._suggestItem) {
        this.filterFieldId = filterFieldId
    }

    var filterFieldId: String? = null
        private set

    /**
     * Values that give the same query are one value when merged.
     */
    fun filterFieldValueKey(): String = query

    override fun isAccessible(): Boolean = true
}
