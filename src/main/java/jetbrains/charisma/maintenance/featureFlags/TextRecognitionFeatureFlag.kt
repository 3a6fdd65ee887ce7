/*
 * Declares a non-internal global text recognition flag, off by default. Its setter refuses to
 * enable the flag on a non-hosted installation unless OCR is turned on in the configuration, and
 * it always accepts disabling.
 */
package jetbrains.charisma.maintenance.featureFlags

import javax.ws.rs.core.Response
import jetbrains.charisma.Localization
import jetbrains.charisma.main.config.ConfigurationParameter
import jetbrains.charisma.main.config.ConfigurationUtil
import jetbrains.charisma.maintenance.featureFlags.base.GlobalAbstractFeatureFlag
import jetbrains.charisma.maintenance.featureFlags.base.GlobalFlagValue
import jetbrains.youtrack.gaprest.exception.LocalizedDocumentationLinkException

class TextRecognitionFeatureFlag : GlobalAbstractFeatureFlag("jetbrains.youtrack.feature.textRecognition", false) {
    override val displayedName: String
        get() = Localization.textRecognitionFlagName()

    override val description: String
        get() = Localization.textRecognitionFlagDescription()

    override val canBeSwitchedOff = true

    override val isInternal = false

    /**
     * Reads are passed to the base class, while writes are intercepted so that an attempt to
     * enable the flag is validated before the stored value changes.
     */
    override var isEnabled: Boolean
        get() = super.isEnabled
        set(enabled) {
            if (enabled) {
                checkIfFeatureSupported()
            }
            value = GlobalFlagValue.get(enabled)
        }

    // Text recognition is available on hosted instances, or on others only when OCR is enabled in the configuration
    private fun checkIfFeatureSupported() {
        // A missing parameter falls back to the string false, and parseBoolean treats anything
        // other than true, in any letter case, as false.
        val supported = java.lang.Boolean.parseBoolean(
            ConfigurationParameter.getParameter("jetbrains.youtrack.ocr.enabled", "false")
        )
        if (!ConfigurationUtil.isYoutrackHosted && !supported) {
            // Throwing here stops the setter before value is assigned, so a rejected enable leaves
            // the flag unchanged.
            throw LocalizedDocumentationLinkException(
                Response.Status.NOT_ACCEPTABLE,
                "TextRecognitionFeatureFlag.not_supported_error",
                "TextRecognitionFeatureFlag.not_supported_error_documentation_link_label",
                "upgrade-with-docker-image.html#youtrack-zip-msi-to-docker"
            )
        }
    }
}
