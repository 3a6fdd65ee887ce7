// Stand-in for the sign-in service client's query filter (jetbrains.jetpass.client.Filter).
package jetbrains.jetpass.client

class Filter {
    var queryText: String? = null
        private set

    fun query(query: String): Filter = apply { queryText = query }
}
