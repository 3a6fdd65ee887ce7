/*
 * Serves the testJabber POST endpoint under the Jabber settings resource. It validates the
 * request, merges the posted settings into the stored ones and passes on whether they differed.
 * That flag decides whether sendJabber uses a separate connection.
 */
package jetbrains.charisma.persistent.globalSettings

import javax.ws.rs.POST
import javax.ws.rs.Path
import javax.ws.rs.container.AsyncResponse
import javax.ws.rs.container.Suspended
import javax.ws.rs.core.Context

import jetbrains.gap.resource.components.impl.delegate.SingleValueWithSubResources
import jetbrains.youtrack.gaprest.exception.LocalizedFieldException

import org.glassfish.jersey.server.ContainerRequest

open class JabberSettingsResource(jabberSettings: JabberSettings) : SingleValueWithSubResources<JabberSettings>(jabberSettings){

    @Path("testJabber")
    @POST
    fun sendTestJabberMessage(@Suspended response: AsyncResponse, testData: JabberTestData, @Context request: ContainerRequest) {
        // sendJabber never resumes the response without an account, so the request is rejected
        // here.
        if (testData.testJabberAccount == null) {
            throw LocalizedFieldException(
                    "testJabberAccount",
                    JabberTestData::class.java,
                    "address-is-required",
                    "JabberSettingsResource.test_jabber_address_is_required")
        }

        // An omitted password is taken from the stored settings, so it is neither cleared nor
        // counted as a change.
        if (testData.settings.password == null) {
            testData.settings.password = element.password
        }

        // This comparison must happen before updateFrom copies the posted values into element.
        val hasChanges = element != testData.settings

        element.updateFrom(testData.settings)

        sendJabber(response, testData, request, hasChanges)
    }
}
