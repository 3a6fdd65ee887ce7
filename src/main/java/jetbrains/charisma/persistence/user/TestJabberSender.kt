/*
 * Adds a POST testJabber endpoint to any read component, which sends a test Jabber message to the
 * fetched user's Jabber account. It is allowed only when that user is the caller.
 */
package jetbrains.charisma.persistence.user

import javax.ws.rs.POST
import javax.ws.rs.Path
import javax.ws.rs.container.AsyncResponse
import javax.ws.rs.container.Suspended
import javax.ws.rs.core.Context

import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.charisma.persistent.globalSettings.JabberTestData
import jetbrains.charisma.persistent.globalSettings.sendJabber
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.exception.LocalizedForbiddenException
import jetbrains.gap.resource.components.ReadEntityComponent

import org.glassfish.jersey.server.ContainerRequest

interface TestJabberSender<Type : DatabaseEntity> : ReadEntityComponent<Type> {
    @POST
    @Path("testJabber")
    fun sendTestJabber(@Suspended response: AsyncResponse, @Context request: ContainerRequest) {
        // Assumes doGet yields a User; any other entity type fails this cast.
        val user = doGet() as User
        // Callers may only test their own account, otherwise a localized forbidden error is
        // thrown.
        if (user.xdEntity != loggedInUser) {
            throw LocalizedForbiddenException("Resources.cant_sent_test_jabber_for_another_user")
        } else {
            val testData = JabberTestData()
            testData.testJabberAccount = user.jabberAccountName
            // The suspended response is handed to sendJabber, and this method does not resume it
            // itself.
            sendJabber(response, testData, request)
        }
    }
}
