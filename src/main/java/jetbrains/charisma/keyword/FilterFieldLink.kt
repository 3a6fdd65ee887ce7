/*
 * Exposes a filter field stored on a database entity as a read-write delegated property. It reads
 * and writes the field through one FilterFieldAdapter, which is built from the link names given to
 * the constructor. On read, the stored field is wrapped as a FilterField, and a missing field
 * fails the request. On write, the incoming value's id is resolved to a stored field, checked
 * against the adapter, and only then written.
 */
package jetbrains.charisma.keyword

import javax.ws.rs.BadRequestException

import jetbrains.gap.resource.metadata.LinkDelegate
import jetbrains.gap.resource.metadata.LinkMetaData
import jetbrains.gap.resource.metadata.ReadOnlyEntitySubResourceFactory
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.exception.LocalizedBadRequestException
import jetbrains.youtrack.gaprest.exception.require

import kotlin.reflect.KProperty

open class FilterFieldLink(
        predefinedFieldLink: String? = null,
        customFieldLink: String? = null,
        boardFieldLink: String? = null,
        linkFieldLink: String? = null,
        workItemAttributeLink: String? = null
): LinkDelegate<DatabaseEntity, FilterField>(LinkMetaData(resourceFactory = ReadOnlyEntitySubResourceFactory())) {
    /**
     * Built once per delegate, so getValue and setValue always use the same set of link names.
     */
    val adapter = FilterFieldAdapter(predefinedFieldLink, customFieldLink, boardFieldLink, linkFieldLink, workItemAttributeLink)

    override fun getValue(thisRef: DatabaseEntity, property: KProperty<*>): FilterField {
        // Reading a property with no stored field raises a bad-request error instead of returning
        // null.
        return adapter.getField(thisRef.entity)?.let { filterFieldAwareCollection.wrap(it) } ?: throw BadRequestException("FilterField is null")
    }

    override fun setValue(thisRef: DatabaseEntity, property: KProperty<*>, value: FilterField) {
        // Checks that the incoming value carries an id before that id is used for the lookup.
        require(value, FilterField::id)
        val field = filterFieldAwareCollection.find(value.id)
                ?: throw BadRequestException("Can not find IField ${value.id}")

        // Rejects a field that exists but that the adapter does not accept, before anything is
        // written.
        if (!adapter.matches(field)) {
            throw LocalizedBadRequestException("ReportFieldLink.unrecognized_type_of_filter_field", value.id)
        }

        adapter.setField(thisRef.entity, field)
    }
}
