package jetbrains.charisma.statistics

interface StateProvider {
    /**
     * Defaults to true
     */
    val sendToFus: Boolean get() = true
    /**
     * Defaults to "ytsa_state"
     */
    val category: String get() = "ytsa_state"
    /**
     * Defaults to "not_used"
     */
    val featureName: String get() = "not_used"
    /**
     * Integer parameters. Defaults to empty map.
     */
    val intParams: Map<String, Int> get() = mapOf()
    /**
     * Boolean parameters. Defaults to empty map.
     */
    val boolParams: Map<String, Boolean> get() = mapOf()
    /**
     * String parameters, represented as map of parameter name -> parameter value and rule.
     * Defaults to empty map.
     */
    val stringParams: Map<String, Pair<String, String>> get() = mapOf()
    /**
     * List of objects, represented as map of parameter name -> list of objects and rule.
     * Defaults to empty map.
     */
    val listParams: Map<String, Pair<List<Any>, String>> get() = mapOf()

    /**
     * The second value is not clamped: count 3 of 10 gives 7, and a count above the total gives a
     * negative number.
     */
    fun complementaryValues(name: String, oppositeName: String, count: Int, totalCount: Int): List<Pair<String, Int>> = listOf(
        name to count,
        oppositeName to totalCount - count
    )
}
