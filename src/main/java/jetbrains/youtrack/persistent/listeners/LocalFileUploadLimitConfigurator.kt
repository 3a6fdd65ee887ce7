/*
 * Copies the maximum upload size from application metadata into the shared FileUploadParams, once
 * at start and again whenever sync is called.
 */
package jetbrains.youtrack.persistent.listeners

import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.youtrack.api.application.AppLifecycleListener
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.misc.FileUploadParams

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component
@LocalScoped
open class LocalFileUploadLimitConfigurator : AppLifecycleListener {
    @Autowired
    lateinit var fileUploadParams: FileUploadParams

    override fun start() {
        sync()
    }

    /**
     * Overwrites the current limit on each call; no check is made that the value changed.
     */
    fun sync() {
        fileUploadParams.maxFileUploadSize = xdApplicationMetaData.maxUploadFileSize
    }
}
