/*
 * Returns the sample JSON request body, which names the target project by id.
 */
package jetbrains.charisma.restdoc

internal val moveProjectSampleBody: () -> String = {
    "{\"id\":\"0-14\"}"
}
