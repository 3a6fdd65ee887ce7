/*
 * Serves the stored email settings as a single-value resource and adds a testEmail POST endpoint.
 * That endpoint merges the submitted settings into the stored entity, then sends a test message
 * asynchronously through sendEmail.
 */
package jetbrains.charisma.persistent.globalSettings

import javax.ws.rs.NotFoundException
import javax.ws.rs.POST
import javax.ws.rs.Path
import javax.ws.rs.container.AsyncResponse
import javax.ws.rs.container.Suspended
import javax.ws.rs.core.Context

import jetbrains.gap.resource.components.impl.delegate.SingleValueWithSubResources

import org.glassfish.jersey.server.ContainerRequest

open class EmailSettingsResource(emailSettings: EmailSettings): SingleValueWithSubResources<EmailSettings>(emailSettings) {
    @POST
    @Path("testEmail")
    fun sendTestEmail(@Suspended response: AsyncResponse,testData: EmailTestData, @Context request : ContainerRequest) {
        element.updateFrom(testData.settings)
        // Replaces the submitted settings with the merged entity, so sendEmail sees stored values
        // for fields the request left out.
        testData.settings  = element
        // Testing the default server is rejected as not found.
        if(testData.settings.isDefault) throw NotFoundException()

        sendEmail(response,testData,request)
    }
}
