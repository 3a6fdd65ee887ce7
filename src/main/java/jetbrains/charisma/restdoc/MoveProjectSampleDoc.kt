/*
 * Returns the sample's note that the payload must carry the target project id.
 */
package jetbrains.charisma.restdoc

internal val moveProjectSampleDoc: () -> String = {
    "To move the issue to another project, you must provide the database ID of the target project in the request payload."
}
