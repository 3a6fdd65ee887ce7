/*
 * Documents the read call for locale settings. It sets the method's description and attaches a
 * sample request, whose URI selects the locale fields plus isRTL.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal class LocaleSettingsGetDoc(private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
    override fun invoke(method: GapMethodDocRef) {
        method.doc { "Read the current system language of your YouTrack service." }
        method.sample {
            uri {
                "https://example.youtrack.cloud/api/admin/globalSettings/localeSettings?fields=" +
                    "locale(name,community,locale,language),isRTL"
            }
            // The sample response text is loaded by file name through the container passed in at
            // construction.
            responseBody { container.readFile("get-globalSettings-locale-response.json") }
        }
    }
}
