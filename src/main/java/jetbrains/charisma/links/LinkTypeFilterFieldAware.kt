/*
 * Spring service that lets filter-field lookup handle link-type fields. It lists every link node
 * in the category tree, but only for the "link" wildcard type, and wraps link fields as
 * LinkTypeFilterField. It never stores a field on an entity.
 */
package jetbrains.charisma.links

import jetbrains.charisma.keyword.BaseField
import jetbrains.charisma.keyword.FilterFieldAware
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.persistent.user.XdUser

import kotlin.sequences.asIterable

import org.springframework.stereotype.Service

@Service
class LinkTypeFilterFieldAware(

) : FilterFieldAware {

    override val typeWildCard: String get() = ALL_LINK_FIELDS_TYPE

    override fun find(id: String) = findLinkFilterField(id)

    /**
     * The user and includeNonFilterFields are not read. Any type set without "link" gives an empty
     * list.
     */
    override fun getAccessibleFilterFields(user: XdUser, types: Set<String>, includeNonFilterFields: Boolean): Iterable<IField> =
            if (types.contains(ALL_LINK_FIELDS_TYPE))
                BaseField.findCategoryFields { field -> field is LinkTypeFieldNode }.asIterable()
            else
                emptyList<IField>()

    /**
     * No stored field exists for any entity, so this always returns null and setFilterField always
     * throws.
     */
    override fun getFilterField(entity: Entity, linkName: String): IField? = null

    override fun setFilterField(entity: Entity, linkName: String, field: IField?) {
        throw UnsupportedOperationException("Could save link type field as a filter field")
    }

    /**
     * Matches decide which fields wrap receives, so only LinkTypeField instances are meant to be
     * wrapped.
     */
    override fun matches(field: IField) =
            field is LinkTypeField

    override fun wrap(field: IField) =
            LinkTypeFilterField(field)

    companion object {

        private const val ALL_LINK_FIELDS_TYPE = "link"
    }

}
