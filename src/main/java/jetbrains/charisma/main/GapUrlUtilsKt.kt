/*
 * Helpers that reach Spring beans through ServiceLocator and build URLs for stored files.
 * doInRootServletUrl puts a wrapper with an empty servlet path in place of the current request
 * while an action runs. It then restores the original request, so URL-building code inside the
 * action sees the root path.
 */
package jetbrains.charisma.main

import javax.servlet.http.HttpServletRequestWrapper

import jetbrains.youtrack.spring.runtime.ServiceLocator
import jetbrains.youtrack.core.persistent.XdPersistentFile
import jetbrains.youtrack.misc.PersistentFileServiceImpl
import jetbrains.youtrack.api.misc.SignatureDuration

import jetbrains.youtrack.spring.controller.BaseApplication

/**
 * Fetched from ServiceLocator on every access rather than cached.
 */
val persistentFileService: PersistentFileServiceImpl
    get() = ServiceLocator.getBean("persistentFileService") as PersistentFileServiceImpl

// Runs the action with the current request reporting an empty servlet path
fun <T> doInRootServletUrl(invokable: () -> T): T {
    val req = BaseApplication.getRequest()
    try {
        if (req != null) {
            BaseApplication.setRequest(object : HttpServletRequestWrapper(req) {
                override fun getServletPath() : String {
                    return ""
                }
            }
            )
        }
        return invokable()
    } finally {
        // Runs even when the action throws; if there was no request, it is set back to null.
        BaseApplication.setRequest(req)
    }
}

/**
 * Local URLs get the WEB signature duration and non-local ones get WORKFLOW; width and height
 * default to null.
 */
fun XdPersistentFile.fileUrl(width: Int? = null, height: Int? = null, isLocal: Boolean = true) =
    persistentFileService.urlOf(this, width, height, isLocal,
        if (isLocal) SignatureDuration.WEB else SignatureDuration.WORKFLOW)
