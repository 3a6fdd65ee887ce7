/*
 * Nullable property delegate that reads and writes a filter-field reference on a database entity.
 * A FilterFieldAdapter built from up to five optional link or property names does the storage.
 * Reads wrap the stored field for the REST layer. Writes resolve the incoming id, check that the
 * adapter handles that kind of field, and then store it.
 */
package jetbrains.charisma.keyword

import javax.ws.rs.BadRequestException
import jetbrains.charisma.main.ChildResourceFactory
import jetbrains.gap.resource.metadata.LinkDelegate
import jetbrains.gap.resource.metadata.LinkMetaData
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.exception.LocalizedBadRequestException
import jetbrains.youtrack.gaprest.exception.require
import kotlin.reflect.KProperty

open class NullableFilterFieldLink(
        predefinedFieldLink: String? = null,
        customFieldLink: String? = null,
        boardFieldLink: String? = null,
        linkFieldLink: String? = null,
        workItemAttributeLink: String? = null)
    : LinkDelegate<DatabaseEntity, FilterField?>(LinkMetaData(resourceFactory = ChildResourceFactory())) {

    /**
     * Any of the names may be null; they are passed to the adapter under its own parameter names.
     */
    val adapter = FilterFieldAdapter(
            predefinedFieldLink,
            customFieldPrototypeLinkName = customFieldLink,
            boardFieldIdPropertyName = boardFieldLink,
            linkIdPropertyName = linkFieldLink,
            workItemAttributeLink = workItemAttributeLink)

    /**
     * If no field is stored, the result is null and wrap is not called.
     */
    override fun getValue(thisRef: DatabaseEntity, property: KProperty<*>): FilterField? {
        return adapter.getField(thisRef.entity)?.let { filterFieldAwareCollection.wrap(it) }
    }

    override fun setValue(thisRef: DatabaseEntity, property: KProperty<*>, value: FilterField?) {
        // A null value clears the stored field without any lookup.
        if (value == null) {
            adapter.setField(thisRef.entity, null)
        } else {
            // The id must be present before lookup; an unknown id fails with BadRequestException.
            require(value, FilterField::id)
            val field = filterFieldAwareCollection.find(value.id) ?: throw BadRequestException("Can not find IField ${value.id}")
            // A field the adapter does not match is rejected with a localized error that carries
            // the requested id.
            if (adapter.matches(field)) {
                adapter.setField(thisRef.entity, field)
            } else {
                throw LocalizedBadRequestException(
                        "ReportFieldLink.unrecognized_type_of_filter_field", Array<Any>(1, { value.id }))
            }
        }
    }
}
