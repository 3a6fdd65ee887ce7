/*
 * Spring service that collects every FilterFieldAware bean and dispatches across them. Lookup
 * returns the first non-null result, and wrapping uses the first kind that matches. Listing joins
 * the wrapped accessible fields of all kinds.
 */
package jetbrains.charisma.keyword

import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.persistent.user.XdUser
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service("filterFieldAwareCollection")
class FilterFieldAwareCollection {
    @Autowired
    lateinit var data: Collection<FilterFieldAware>

    fun find(id: String): IField? = data.asSequence().map { it.find(id) }.find { it != null }

    fun wrap(field: IField): FilterField? {
        val aware = data.find { it.matches(field) } ?: return null
        return aware.wrap(field)
    }

    /**
     * reduce throws when no FilterFieldAware beans are injected. Otherwise the results follow the
     * order of the injected collection.
     */
    fun getAccessibleFilterFields(
            user: XdUser,
            types: Set<String>,
            includeNonFilterFields: Boolean
    ): Iterable<FilterField> = data.map {
        val dataField: Iterable<IField> = it.getAccessibleFilterFields(user, types, includeNonFilterFields)
        return@map dataField.map { field -> it.wrap(field) }
    }.reduce { it1, wrappedField -> it1 + wrappedField }
}
