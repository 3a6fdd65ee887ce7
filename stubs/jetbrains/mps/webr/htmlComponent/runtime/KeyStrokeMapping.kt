// Stands in for the old web framework's keystroke model (outside code), written from this project's callers.
package jetbrains.mps.webr.htmlComponent.runtime

import jetbrains.mps.webr.runtime.util.UserBrowser
import jetbrains.mps.webr.runtime.util.UserOS

interface IKeyStrokeMapping {
    val key: IKey
    fun isApplicable(os: UserOS, browser: UserBrowser): Boolean
}

/**
 * Binds a key for some operating systems and browsers. A null entry (or an empty or null list)
 * stands for any.
 */
class KeyStrokeMapping : IKeyStrokeMapping {
    var oses: List<UserOS?> = emptyList()
    var browsers: List<UserBrowser?>? = null
    override lateinit var key: IKey

    override fun isApplicable(os: UserOS, browser: UserBrowser): Boolean =
        matches(oses, os) && matches(browsers, browser)

    private fun <T> matches(allowed: List<T?>?, value: T): Boolean =
        allowed.isNullOrEmpty() || null in allowed || value in allowed
}
