package jetbrains.youtrack.config

import jetbrains.mps.webr.htmlComponent.runtime.IKeyStrokeMapping
import jetbrains.mps.webr.runtime.util.UserAgentUtil
import jetbrains.mps.webr.runtime.util.UserBrowser
import jetbrains.mps.webr.runtime.util.UserOS

/**
 * Throws when the list is null or no mapping fits the given OS and browser, which default to the
 * current user agent's.
 */
private fun List<IKeyStrokeMapping>?.firstApplicable(browser: UserBrowser = UserAgentUtil.getUserBrowser(), os: UserOS = UserAgentUtil.getUserOS()): IKeyStrokeMapping = this!!.first { it.isApplicable(os, browser) }
