/*
 * Reads and writes a filter-field reference on an entity across five kinds of fields. Each kind is
 * paired with the property or link name the entity uses for it, and a null name turns that kind
 * off. Reading takes the first kind, in list order, that returns a field. Writing visits every
 * enabled kind: kinds that match the field store it, and all others are set to null.
 */
package jetbrains.charisma.keyword

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.parser.IField

open class FilterFieldAdapter(
        predefinedFieldIdPropertyName: String?,
        customFieldPrototypeLinkName: String?,
        boardFieldIdPropertyName: String?,
        linkIdPropertyName: String?,
        workItemAttributeLink: String?
) {

    /**
     * The list order decides which kind wins in getField when more than one kind yields a field.
     */
    private val propertyToAware: List<Pair<FilterFieldAware, String?>> =
            listOf(
                    predefinedFilterFieldAware to predefinedFieldIdPropertyName,
                    customFilterFieldAware to customFieldPrototypeLinkName,
                    boardSprintFilterFieldAware to boardFieldIdPropertyName,
                    linkTypeFilterFieldAware to linkIdPropertyName,
                    workItemAttributesFilterFieldAware to workItemAttributeLink
            )

    fun getField(entity: Entity): IField? {
        return propertyToAware.firstNotNullOfOrNull { (aware, indexField) ->
            indexField?.let { aware.getFilterField(entity, it) }
        }
    }

    fun setField(entity: Entity, value: IField?) {
        propertyToAware.forEach { (aware, indexField) ->
            setField(aware, entity, indexField, value)
        }
    }

    fun matches(value: IField): Boolean = propertyToAware.any { (aware, _) -> aware.matches(value) }


    private fun setField(aware: FilterFieldAware, entity: Entity, linkName: String?, field: IField?) {
        if (linkName == null) return
        when {
            field == null -> aware.setFilterField(entity, linkName, null)
            // A kind that doesn't match the field gets null, which clears any older reference of
            // that kind.
            aware.matches(field) -> aware.setFilterField(entity, linkName, field)
            else -> aware.setFilterField(entity, linkName, null)
        }
    }
}
