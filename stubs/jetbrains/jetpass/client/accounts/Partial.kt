// Stand-in for the sign-in service client's field selection (jetbrains.jetpass.client.accounts.Partial).
package jetbrains.jetpass.client.accounts

/**
 * The fields a request asks for, e.g. "id,debugCategories".
 */
class Partial private constructor(val fields: List<String>) {
    enum class User(val field: String) { ID("id") }

    enum class InternalSettings(val field: String) { ID("id"), DEBUG_CATEGORIES("debugCategories") }

    override fun toString(): String = fields.joinToString(",")

    companion object {
        @JvmStatic
        fun user(vararg fields: User) = Partial(fields.map { it.field })

        @JvmStatic
        fun settings(vararg fields: InternalSettings) = Partial(fields.map { it.field })
    }
}
