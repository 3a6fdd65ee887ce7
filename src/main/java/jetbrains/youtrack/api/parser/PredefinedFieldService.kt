package jetbrains.youtrack.api.parser

/**
 * The fields every project has (project, summary, tag, ...).
 */
interface PredefinedFieldService {
    /**
     * Fields that are filled at once, without a query to the store.
     */
    val instantFields: Collection<IField>

    fun findPredefinedField(id: String): IField?

    fun isPredefinedFieldName(name: String): Boolean

    /**
     * The predefined fields of the given types (all types for null); fields that can't filter only when asked.
     */
    fun getFilterFields(types: Set<String>?, includeNonFilterFields: Boolean): Iterable<IField>
}
