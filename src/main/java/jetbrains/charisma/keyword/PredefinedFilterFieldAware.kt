/*
 * Spring service that connects predefined fields to the filter-field machinery. It finds fields by
 * id, lists the accessible fields, stores a field on an entity as its uniqueId string, and wraps
 * fields as PredefinedFilterField. Every lookup goes through predefinedFieldService.
 */
package jetbrains.charisma.keyword

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.persistent.user.XdUser
import org.springframework.stereotype.Service

@Service("predefinedFilterFieldAware")
class PredefinedFilterFieldAware : FilterFieldAware {

    companion object {
        private const val ALL_PREDEFINED_FIELDS_TYPE = "predefined"
    }

    override val typeWildCard: String get() = ALL_PREDEFINED_FIELDS_TYPE

    override fun find(id: String): IField? {
        return predefinedFieldService.findPredefinedField(id)
    }

    override fun getAccessibleFilterFields(user: XdUser, types: Set<String>, includeNonFilterFields: Boolean): Iterable<IField> {
        // If types contains the wildcard "predefined", null is passed to lift the type
        // restriction; otherwise the types are passed as given.
        val predefinedTypesSet = if (types.contains(ALL_PREDEFINED_FIELDS_TYPE)) null else types
        return predefinedFieldService.getFilterFields(predefinedTypesSet, includeNonFilterFields)
    }

    override fun getFilterField(entity: Entity, linkName: String): IField? {
        // The link holds the field's uniqueId as a string; when it is missing, the result is null
        // and no lookup is made.
        val s = PrimitiveAssociationSemantics.get(entity, linkName, String::class.java, null) as String?
        return if (s != null) find(s) else null
    }

    override fun setFilterField(entity: Entity, linkName: String, field: IField?) {
        // Passing a null field stores null, which clears the link.
        PrimitiveAssociationSemantics.set(entity, linkName, field?.uniqueId)
    }

    /**
     * Claims only fields flagged as predefined.
     */
    override fun matches(field: IField): Boolean = field.isPredefined

    override fun wrap(field: IField) = PredefinedFilterField(field)
}
