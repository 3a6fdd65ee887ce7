/*
 * Per-user flags, one for each hint or promotion, that tell whether it has already been shown to
 * the user.
 */
package jetbrains.youtrack.api.user

import jetbrains.youtrack.core.persistent.user.XdUser

/**
 * Which hints and promotions the user has already seen.
 */
interface TipsUserProfile {
    /**
     * The user whose flags these are. It is read-only through this interface.
     */
    val user: XdUser

    var aiPromoShown: Boolean
    var inlineCommentPromoShown: Boolean
    var textRecognitionPromoShown: Boolean
    var aiTipsShown: Boolean
    var surveyShown: Boolean
    var textRecognitionTipsShown: Boolean
    var commandWindowTipShown: Boolean
    var changeRuleTypeTipShown: Boolean
    var resolvedCommentsTipShown: Boolean
    var articlesFullWidthViewTipShown: Boolean
    var helpdeskPinnedCommentsTipShown: Boolean
    var aiWritingAssistantPromoShown: Boolean
    var appsProjectTabTipShown: Boolean
}
