/*
 * Holds a description string given at construction so it can be passed where a string-producing
 * function is expected.
 */
package jetbrains.charisma.restdoc

class GetTagIdDescription(private val description: String) : () -> String {
    /**
     * Returns the stored text unchanged on every call.
     */
    override fun invoke() = description
}
