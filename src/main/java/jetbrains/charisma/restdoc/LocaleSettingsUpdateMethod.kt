/*
 * Documents the locale update call with everything written inline. It adds a permissions note, a
 * two-paragraph description and a sample call with request and response bodies.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef
import jetbrains.youtrack.gaprest.doc.model.p

internal class LocaleSettingsUpdateMethod(private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
    override fun invoke(update: GapMethodDocRef) {
        update.permissions { "Requires permissions: Low-level Admin Write" }
        update.doc {
            p { "Change the system language of your YouTrack service." }
            // The second paragraph names the one field the request must carry and relates it to
            // the locale attribute.
            p {
                "<emphasis>Required parameters:</emphasis> " +
                    "Database <code>id</code> of the target locale. It usually has the same value as the " +
                    "<code>locale</code> attribute."
            }
        }
        update.sample {
            // Unlike the read sample, this field list also asks for the locale's id.
            uri {
                "https://example.youtrack.cloud/api/admin/globalSettings/localeSettings?fields=" +
                    "locale(id,name,community,locale,language),isRTL"
            }
            // Both bodies are loaded by file name through the container passed in at construction.
            requestBody { container.readFile("update-globalSettings-locale-request.json") }
            responseBody { container.readFile("update-globalSettings-locale-response.json") }
        }
    }
}
