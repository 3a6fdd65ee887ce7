/*
 * Keeps tip and promo "shown" flags only in this instance's memory: each starts false and nothing
 * is stored, so a new instance forgets them all. @Volatile makes a write from one thread visible
 * to later reads on other threads, but a check followed by a set across two calls is not atomic.
 * The user is always the guest, fetched from userService again on every read.
 */
package jetbrains.charisma.user

import jetbrains.charisma.service.userService
import jetbrains.youtrack.api.user.TipsUserProfile
import jetbrains.youtrack.core.persistent.user.XdUser

open class InMemoryTipsUserProfile : TipsUserProfile {
    @Volatile
    override var aiPromoShown: Boolean = false

    @Volatile
    override var inlineCommentPromoShown: Boolean = false

    @Volatile
    override var textRecognitionPromoShown: Boolean = false

    @Volatile
    override var aiTipsShown: Boolean = false

    @Volatile
    override var surveyShown: Boolean = false

    @Volatile
    override var textRecognitionTipsShown: Boolean = false

    @Volatile
    override var commandWindowTipShown: Boolean = false

    @Volatile
    override var changeRuleTypeTipShown: Boolean = false

    @Volatile
    override var resolvedCommentsTipShown: Boolean = false

    @Volatile
    override var articlesFullWidthViewTipShown: Boolean = false

    @Volatile
    override var helpdeskPinnedCommentsTipShown: Boolean = false

    @Volatile
    override var aiWritingAssistantPromoShown: Boolean = false

    @Volatile
    override var appsProjectTabTipShown: Boolean = false

    override val user: XdUser
        get() = userService.guest
}
