/*
 * Fills in the documentation for a get-user-by-id endpoint when invoked with a method reference:
 * its permissions, the "id" path segment, description text and three samples. Two samples come
 * from shared helpers that take the container, and the third is built inline to show lookup by
 * login.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

/**
 * Implements the function type (GapMethodDocRef) -> Unit, so an instance can be passed wherever
 * such a configuring function is expected.
 */
internal class UserByIdGetDoc(
    private val userIdDescription: String,
    private val container: GapDocContainer
) : (GapMethodDocRef) -> Unit {
    override fun invoke(get: GapMethodDocRef) {
        get.permissions(userPermissions)
        get.pathSegment("id", userIdPathSegment(userIdDescription))
        get.doc(userByIdDoc)
        get.sample(userSampleFour(container))
        get.sample {
            description(userIdSampleDescription)
            uri(userIdSampleUri)
            responseBody(userIdSampleResponseBody(container))
        }
        get.sample {
            description { "You can also use the login of the user instead of the database ID in a request URI. This sample shows how to read a user by their login." }
            uri { "https://example.youtrack.cloud/api/users/john.smith?fields=name,login,banned,email,guest,online" }
            // The response body is loaded by file name through the container given to the
            // constructor.
            responseBody { container.readFile("get-user-by-login-response.json") }
        }
    }
}
