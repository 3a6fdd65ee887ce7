/*
 * Spring bean holding upload size limits and the temp folder; initTempFolder sets the folder from
 * java.io.tmpdir only if it is still unset.
 */
package jetbrains.youtrack.misc

import java.io.File

import mu.KLogging
import org.springframework.stereotype.Component

@Component("fileUploadParams")
class FileUploadParams {
    companion object : KLogging()

    /**
     * 10 * 1024 * 1024 gives 10 MiB unless the system property overrides it.
     */
    var maxFileUploadSize: Long = java.lang.Long.getLong("jetbrains.webr.maxUploadFileSize", (10 * 1024 * 1024).toLong())
    var tempFolder: File? = null
    var thresholdSize = 1024 * 1024

    fun initTempFolder() {
        if (tempFolder == null) {
            tempFolder = File(System.getProperty("java.io.tmpdir"))
            tempFolder!!.let {
                logger.debug("Uploaded files will be put to [${it.absolutePath}]")
            }
        }
    }
}
