package jetbrains.charisma.parser.search

/**
 * Hands out query builders; the bean "queryBuilderProvider".
 */
interface QueryBuilderProvider {
    fun createBuilder(): QueryBuilder
}
