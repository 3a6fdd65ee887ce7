/*
 * Builds signed download URLs for persistent files: a signature for the logged-in user and, for
 * attachments, an updated timestamp become URL-encoded query parameters appended to
 * /api/files/<id>.
 */
package jetbrains.youtrack.misc

import jetbrains.charisma.service.YoutrackLocationService
import jetbrains.youtrack.api.misc.IPersistentFileService
import jetbrains.youtrack.api.misc.SignatureDuration
import jetbrains.youtrack.core.persistent.XdAttachment
import jetbrains.youtrack.core.persistent.XdPersistentFile
import jetbrains.youtrack.core.security.getLoggedInUser
import jetbrains.youtrack.gaprest.filters.getGapRequest
import jetbrains.youtrack.security.getEntitySigningService
import jetbrains.youtrack.security.urlEncode

import org.springframework.stereotype.Component

@Component
class PersistentFileService(private val locationService: YoutrackLocationService) : IPersistentFileService {

    override fun urlOf(file: XdPersistentFile, isLocal: Boolean, duration: SignatureDuration): String {
        return url(file, isLocal, duration)
    }

    private fun url(file: XdPersistentFile, isLocal: Boolean = true, duration: SignatureDuration): String {
        // linkedMapOf keeps insertion order, so sign always comes before updated in the query
        // string.
        val params = linkedMapOf<String, String>()
        // Draft attachments always get the DRAFT signature duration, whatever duration the caller
        // passed.
        val realDuration = if (file is XdAttachment && file.draft) SignatureDuration.DRAFT else duration
        params["sign"] = getEntitySigningService().newSign(getLoggedInUser(), file, realDuration)
        if (file is XdAttachment) {
            // the updated timestamp makes the url change when the attachment is updated
            params["updated"] = file.updated.toString()
        }

        val paramsString = params.map {
            it.key + "=" + (it.value.urlEncode())
        }.joinToString("&")

        // The context-relative path is used only for local links made while a gap request is being
        // handled; otherwise the absolute path is used.
        val prefix = if (isLocal && getGapRequest() != null) {
            locationService.contextPath
        } else {
            locationService.absolutePath
        }

        return "$prefix/api/files/${file.xdId}?$paramsString"
    }

}
