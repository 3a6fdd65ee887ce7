/*
 * Builds signed download URLs for persistent files. Every public urlOf overload funnels into
 * gapURL. gapURL picks the signature lifetime and signs the file for the logged-in user. It then
 * appends the optional image size and the attachment update time as query parameters and chooses a
 * relative or absolute prefix.
 */
package jetbrains.youtrack.misc

import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.charisma.service.YoutrackLocationService
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.misc.IPersistentFileService
import jetbrains.youtrack.api.misc.PersistentFileService
import jetbrains.youtrack.core.persistent.XdPersistentFile
import jetbrains.youtrack.gaprest.filters.gapRequest
import jetbrains.youtrack.core.persistent.XdAttachment
import jetbrains.youtrack.api.misc.SignatureDuration
import jetbrains.youtrack.security.entitySigningService
import jetbrains.youtrack.security.urlEncode
import kotlinx.dnq.toXd
import org.springframework.stereotype.Component

@Component("persistentFileService")
class PersistentFileServiceImpl(private val locationService: YoutrackLocationService) : PersistentFileService, IPersistentFileService {

    override fun urlOf(file: Entity, fromWorkflow: Boolean): String {
        // Workflow callers get an absolute URL with the WORKFLOW lifetime, and all other callers
        // get a local URL signed for WEB.
        return urlOf(file.toXd(), isLocal = !fromWorkflow, duration = if (fromWorkflow) SignatureDuration.WORKFLOW else SignatureDuration.WEB)
    }

    override fun urlOf(file: XdPersistentFile, isLocal: Boolean, duration: SignatureDuration): String {
        return gapURL(file, isLocal = isLocal, duration = duration)
    }

    fun urlOf(file: XdPersistentFile, width: Int? = null, height: Int? = null, isLocal: Boolean = true, duration: SignatureDuration = SignatureDuration.WEB): String {
        return gapURL(file, width, height, isLocal, duration)
    }

    private fun gapURL(file: XdPersistentFile, width: Int? = null, height: Int? = null, isLocal: Boolean = true, duration: SignatureDuration): String {
        // Draft attachments get the DRAFT lifetime, overriding whatever duration was requested.
        val realDuration = if (file is XdAttachment && file.draft) SignatureDuration.DRAFT else duration
        val params: MutableMap<String, String> = mutableMapOf("sign" to entitySigningService.newSign(xdLoggedInUser, file, realDuration))
        if (width != null) params["w"] = width.toString()
        if (height != null) params["h"] = height.toString()
        if (file is XdAttachment) {
            params["updated"] = file.updated.toString()
        }
        // mutableMapOf keeps insertion order, so sign always comes first: a plain file with width
        // 100 and no height yields sign=<encoded>&w=100. Only values are URL-encoded.
        val paramsString = params.map { it.key + '=' + it.value.urlEncode() }.joinToString("&")

        // The context-relative path is used only for local URLs built while a gap request is
        // active; otherwise the absolute path is used.
        val prefix = if (isLocal && gapRequest != null) locationService.contextPath else locationService.absolutePath

        return "$prefix/api/files/${file.xdId}?$paramsString"
    }
}
