/*
 * Adds a POST testEmail endpoint to resources that read a user. It loads the entity through doGet
 * and refuses unless that user is the one logged in. It then passes the user's address to
 * sendEmail along with the suspended response, which receives the reply.
 */
package jetbrains.charisma.persistence.user

import javax.ws.rs.POST
import javax.ws.rs.Path
import javax.ws.rs.container.AsyncResponse
import javax.ws.rs.container.Suspended
import javax.ws.rs.core.Context

import jetbrains.charisma.persistent.globalSettings.EmailTestData
import jetbrains.charisma.persistent.globalSettings.sendEmail
import jetbrains.gap.resource.components.ReadEntityComponent
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.exception.LocalizedForbiddenException

import org.glassfish.jersey.server.ContainerRequest

/**
 * sends Email to user for testing purposes
 */
interface TestEmailSender<Type : DatabaseEntity> : ReadEntityComponent<Type> {
    @Path("testEmail")
    @POST
    fun sendTestEmail(@Suspended response: AsyncResponse, @Context request: ContainerRequest) {
        val user = doGet() as User
        // The check compares the underlying persistent users, so a request made for any other
        // account fails before any mail is built.
        if (user.xdEntity != loggedInUser) {
            throw LocalizedForbiddenException("Resources.cant_sent_test_mail_for_another_user")
        }
        val data = EmailTestData()
        data.testEmail = user.email
        sendEmail(response, data, request)
    }
}
