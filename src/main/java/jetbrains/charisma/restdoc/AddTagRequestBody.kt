/*
 * Provides the JSON request body for the add-tag sample.
 */
package jetbrains.charisma.restdoc

object AddTagRequestBody : () -> String {
    /**
     * Only id is sent, which matches the single required field that AddTagDocRequiredFields lists.
     */
    override fun invoke() = "{ \"id\": \"146-25\" }"
}
