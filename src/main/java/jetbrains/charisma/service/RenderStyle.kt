/*
 * Turns a user into display text in one of three formats. The ME_ formats check whether the user
 * is the logged-in one and, if so, show a localized me label instead.
 */
package jetbrains.charisma.service

import jetbrains.youtrack.core.l10n.getLocalizer
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.getLoggedInUserOrNull

enum class RenderStyle {
    VISIBLE_NAME_LOGIN_EMAIL {
        override fun render(user: XdUser): String =
                user.visibleNameWithEmail
    },

    ME_VISIBLE_NAME_LOGIN {
        override fun render(user: XdUser): String =
                if (getLoggedInUserOrNull() == user) me(user) else user.visibleNameWithLogin
    },

    ME_VISIBLE_NAME {
        override fun render(user: XdUser): String =
                if (getLoggedInUserOrNull() == user) me(user) else user.visibleName
    };

    open fun render(user: XdUser): String = user.login

    /**
     * Shared by both ME_ styles; the user's visible name fills the {0} slot of the message.
     */
    fun me(user: XdUser): String =
            getLocalizer().localizedMsg("UserFilterService.me_{0}", user.visibleName)
}
