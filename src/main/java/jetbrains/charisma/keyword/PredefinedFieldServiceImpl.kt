/*
 * Looks up predefined fields among all PredefinedField beans that Spring injects into the list.
 * Each call scans the whole list, so nothing is cached.
 */
package jetbrains.charisma.keyword

import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.PredefinedFieldService
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component("predefinedFieldService")
class PredefinedFieldServiceImpl : PredefinedFieldService {
    @Autowired
    private lateinit var fields: List<PredefinedField>

    /**
     * Recomputed on every read: the fields built with instant = true.
     */
    override val instantFields: Collection<IField>
        get() = fields.filter { it.instant }

    override fun findPredefinedField(id: String): IField? = fields.firstOrNull { it.uniqueId == id }

    /**
     * Compares only the untranslated keyword of each field, ignoring case, so "Updated By" matches
     * the "updated by" field.
     */
    override fun isPredefinedFieldName(name: String): Boolean = fields.any { field -> field.aliases.any { it.alias.equals(name, ignoreCase = true) } }

    /**
     * A type is a field's id; fields that filter by no value ("has", "sort by") come only when asked.
     */
    override fun getFilterFields(types: Set<String>?, includeNonFilterFields: Boolean): Iterable<IField> =
            fields.filter { field -> (types == null || field.uniqueId in types) && (includeNonFilterFields || field.aliases.any { it.isFilter }) }
                    .sortedBy { it.ordinal }
}
