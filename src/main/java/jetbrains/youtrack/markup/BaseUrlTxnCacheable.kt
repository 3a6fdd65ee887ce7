/*
 * Supplies the base URL for rendered markup: the current request's root URI while a request is
 * being processed, otherwise the notification settings' base URL.
 */
package jetbrains.youtrack.markup

import jetbrains.charisma.persistent.xdNotificationsConfig
import jetbrains.youtrack.spring.controller.BaseApplication
import webr.framework.url.UrlUtil

internal object BaseUrlTxnCacheable : () -> String? {
    override fun invoke(): String? =
        if (BaseApplication.isInsideRequestProcessing()) {
            UrlUtil.getRootURI()
        } else {
            xdNotificationsConfig.baseUrl
        }

}
